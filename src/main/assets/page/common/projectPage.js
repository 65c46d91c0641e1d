// Shared by the project pages: requests through the bridge, answers through __hCallback, the back
// button, and small DOM helpers. Each page defines init() and calls it through ready().
var pending = {};

// Sends the tag with its parameters; done(result) runs on success. An error answer is already
// shown by the native side.
function request(tag, params, done) {
  var key = tag + ':' + (request.seq = (request.seq || 0) + 1);
  pending[key] = done;
  Android.httpRequest(key, JSON.stringify(params || {}));
}

function __hCallback(key, data) {
  var done = pending[key];
  delete pending[key];
  if (typeof data === 'string') {
    try { data = JSON.parse(data); } catch (e) { return; }
  }
  if (done && data && data.status === 'success') {
    done(data.result || {});
  }
}

function __uPublicBackButtonOnClick() {
  Android.finish();
}

function user(name) {
  return Android.getUserInfo(name) || '';
}

function $(id) {
  return document.getElementById(id);
}

// A row element with its text; click runs onClick when given.
function row(parent, text, onClick) {
  var div = document.createElement('div');
  div.className = 'row';
  div.textContent = text;
  if (onClick) {
    div.onclick = onClick;
  }
  parent.appendChild(div);
  return div;
}

function ready(init) {
  window.onload = function () {
    init();
    Android.showWebView();
  };
}
