// Shared by the classroom pages: the answer of a bridge request, and the hint line.
function answer(data) {
  if (typeof data === "string") {
    try { data = JSON.parse(data); } catch (e) { data = null; }
  }
  if (!data || data.status !== "success") {
    show(data && data.error ? data.error.reason : "加载失败");
    return null;
  }
  return data.result;
}

function show(text) {
  document.getElementById("hint").textContent = text;
  document.getElementById("hint").style.display = text ? "block" : "none";
}

// The back key: the page closes.
function __uPublicBackButtonOnClick() {
  Android.finish();
}
