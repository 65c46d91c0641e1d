// QR code (ISO/IEC 18004) of a text: byte mode, error correction level L, versions 1 to 6
// (up to 134 bytes of UTF-8), mask 0. qrMatrix(text) gives rows of booleans (true = dark).
function qrMatrix(text) {
  var ECC = [0, 7, 10, 15, 20, 26, 18];
  var BLOCKS = [0, 1, 1, 1, 1, 1, 2];
  var bytes = unescape(encodeURIComponent(text)).split('').map(function (c) { return c.charCodeAt(0); });
  var version = 1;
  while (version <= 6 && dataCodewords(version) * 8 < 12 + bytes.length * 8) {
    version++;
  }
  if (version > 6) {
    throw new Error('text too long for a QR code here');
  }
  var size = version * 4 + 17;
  var modules = [], fixed = [];
  for (var r = 0; r < size; r++) {
    modules.push(new Array(size).fill(false));
    fixed.push(new Array(size).fill(false));
  }

  function set(x, y, dark) {
    modules[y][x] = dark;
    fixed[y][x] = true;
  }

  function rawCodewords(v) {
    var bits = (16 * v + 128) * v + 64;
    if (v >= 2) {
      var align = Math.floor(v / 7) + 2;
      bits -= (25 * align - 10) * align - 55;
    }
    return Math.floor(bits / 8);
  }

  function dataCodewords(v) {
    return rawCodewords(v) - ECC[v] * BLOCKS[v];
  }

  function multiply(x, y) {
    var z = 0;
    for (var i = 7; i >= 0; i--) {
      z = (z << 1) ^ ((z >>> 7) * 0x11d);
      z ^= ((y >>> i) & 1) * x;
    }
    return z;
  }

  function divisor(degree) {
    var result = new Array(degree).fill(0);
    result[degree - 1] = 1;
    var root = 1;
    for (var i = 0; i < degree; i++) {
      for (var j = 0; j < degree; j++) {
        result[j] = multiply(result[j], root);
        if (j + 1 < degree) {
          result[j] ^= result[j + 1];
        }
      }
      root = multiply(root, 2);
    }
    return result;
  }

  function remainder(data, div) {
    var result = new Array(div.length).fill(0);
    data.forEach(function (b) {
      var factor = b ^ result.shift();
      result.push(0);
      for (var i = 0; i < div.length; i++) {
        result[i] ^= multiply(div[i], factor);
      }
    });
    return result;
  }

  // function patterns: timing lines, finders, the alignment pattern, the dark module
  for (var i = 0; i < size; i++) {
    set(6, i, i % 2 === 0);
    set(i, 6, i % 2 === 0);
  }
  [[3, 3], [size - 4, 3], [3, size - 4]].forEach(function (c) {
    for (var dy = -4; dy <= 4; dy++) {
      for (var dx = -4; dx <= 4; dx++) {
        var d = Math.max(Math.abs(dx), Math.abs(dy)), x = c[0] + dx, y = c[1] + dy;
        if (x >= 0 && x < size && y >= 0 && y < size) {
          set(x, y, d !== 2 && d !== 4);
        }
      }
    }
  });
  if (version >= 2) {
    for (var ay = -2; ay <= 2; ay++) {
      for (var ax = -2; ax <= 2; ax++) {
        set(size - 7 + ax, size - 7 + ay, Math.max(Math.abs(ax), Math.abs(ay)) !== 1);
      }
    }
  }
  // format bits: level L (01), mask 0
  var format = 1 << 3, rem = format;
  for (var k = 0; k < 10; k++) {
    rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
  }
  var bits = ((format << 10) | rem) ^ 0x5412;
  function bit(n) {
    return ((bits >>> n) & 1) !== 0;
  }
  for (var f = 0; f <= 5; f++) {
    set(8, f, bit(f));
  }
  set(8, 7, bit(6));
  set(8, 8, bit(7));
  set(7, 8, bit(8));
  for (f = 9; f < 15; f++) {
    set(14 - f, 8, bit(f));
  }
  for (f = 0; f < 8; f++) {
    set(size - 1 - f, 8, bit(f));
  }
  for (f = 8; f < 15; f++) {
    set(8, size - 15 + f, bit(f));
  }
  set(8, size - 8, true);

  // data: mode, length, bytes, terminator, padding; then error correction, interleaved
  var stream = [];
  function put(value, count) {
    for (var b = count - 1; b >= 0; b--) {
      stream.push((value >>> b) & 1);
    }
  }
  put(4, 4);
  put(bytes.length, 8);
  bytes.forEach(function (b) { put(b, 8); });
  var capacity = dataCodewords(version) * 8;
  put(0, Math.min(4, capacity - stream.length));
  put(0, (8 - stream.length % 8) % 8);
  for (var pad = 0xec; stream.length < capacity; pad ^= 0xec ^ 0x11) {
    put(pad, 8);
  }
  var data = [];
  for (var s = 0; s < stream.length; s += 8) {
    data.push(parseInt(stream.slice(s, s + 8).join(''), 2));
  }
  var blockCount = BLOCKS[version], blockLength = data.length / blockCount, div = divisor(ECC[version]);
  var blocks = [];
  for (var n = 0; n < blockCount; n++) {
    var part = data.slice(n * blockLength, (n + 1) * blockLength);
    blocks.push(part.concat(remainder(part, div)));
  }
  var codewords = [];
  for (var c = 0; c < blocks[0].length; c++) {
    blocks.forEach(function (block) { codewords.push(block[c]); });
  }

  // placement in the zigzag from the bottom right, masked by (x + y) % 2 == 0
  var index = 0;
  for (var right = size - 1; right >= 1; right -= 2) {
    if (right === 6) {
      right = 5;
    }
    for (var vert = 0; vert < size; vert++) {
      for (var j = 0; j < 2; j++) {
        var x = right - j, y = ((right + 1) & 2) === 0 ? size - 1 - vert : vert;
        if (!fixed[y][x]) {
          var dark = index < codewords.length * 8 && ((codewords[index >>> 3] >>> (7 - (index & 7))) & 1) === 1;
          modules[y][x] = dark !== ((x + y) % 2 === 0);
          index++;
        }
      }
    }
  }
  return modules;
}
