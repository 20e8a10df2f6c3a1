"use strict";
// PdfViewer's page: shows http://localhost/placeholder.pdf with PDF.js, one canvas per page, at
// the page width times the zoom ratio. PdfViewer calls updateInset, isTextSelected, onRenderPage,
// getPageInfo and goToPage.

pdfjsLib.GlobalWorkerOptions.workerSrc = "pdf.worker.js";

var pdfDocument = null;
// The zoom ratio the canvases were last drawn at.
var renderedRatio = 1;
// Draws run one after another; a draw for an older ratio stops when a newer one is asked for.
var drawing = Promise.resolve();
var drawCount = 0;

function drawPage(number, ratio, count) {
  if (count !== drawCount) {
    return null;
  }
  return pdfDocument.getPage(number).then(function (page) {
    var pixelRatio = window.devicePixelRatio || 1;
    var width = document.documentElement.clientWidth * ratio;
    var viewport = page.getViewport({ scale: width / page.getViewport({ scale: 1 }).width * pixelRatio });
    var canvas = document.getElementById("page" + number);
    if (canvas === null) {
      canvas = document.createElement("canvas");
      canvas.id = "page" + number;
      canvas.className = "page";
      document.getElementById("pages").appendChild(canvas);
    }
    canvas.width = Math.floor(viewport.width);
    canvas.height = Math.floor(viewport.height);
    canvas.style.width = Math.floor(viewport.width / pixelRatio) + "px";
    canvas.style.height = Math.floor(viewport.height / pixelRatio) + "px";
    return page.render({ canvasContext: canvas.getContext("2d"), viewport: viewport }).promise;
  });
}

function drawAll(ratio) {
  var count = ++drawCount;
  drawing = drawing.then(function () {
    if (count !== drawCount) {
      return null;
    }
    renderedRatio = ratio;
    document.getElementById("pages").style.transform = "";
    var pages = Promise.resolve();
    for (var number = 1; number <= pdfDocument.numPages; number++) {
      pages = pages.then(drawPage.bind(null, number, ratio, count));
    }
    return pages;
  }).catch(showError);
  return drawing;
}

function showError(error) {
  document.getElementById("message").textContent = "Unable to show this document: " + error.message;
}

// The top system bar's height in device pixels: the pages start below it.
function updateInset(topPx) {
  document.body.style.paddingTop = topPx / (window.devicePixelRatio || 1) + "px";
}

function isTextSelected() {
  var selection = window.getSelection();
  return selection !== null && selection.toString().length > 0;
}

// Mode 1 draws the pages anew at zoomRatio (a gesture ended); mode 2 only scales what is drawn
// (a pinch is still going on).
function onRenderPage(zoomRatio, mode) {
  if (pdfDocument === null) {
    return;
  }
  if (mode === 2) {
    document.getElementById("pages").style.transform = "scale(" + zoomRatio / renderedRatio + ")";
  } else {
    drawAll(zoomRatio);
  }
}

// [page count, page at the top of the view] once the document is open, for the jump to page.
function getPageInfo() {
  if (pdfDocument === null) {
    return null;
  }
  var page = 1;
  var next = document.getElementById("page2");
  while (next !== null && next.getBoundingClientRect().top <= 0) {
    page++;
    next = document.getElementById("page" + (page + 1));
  }
  return [pdfDocument.numPages, page];
}

// Pages are numbered from 1.
function goToPage(page) {
  var canvas = document.getElementById("page" + page);
  if (canvas !== null) {
    canvas.scrollIntoView();
  }
}

fetch("http://localhost/placeholder.pdf").then(function (response) {
  return response.arrayBuffer();
}).then(function (data) {
  return pdfjsLib.getDocument({ data: new Uint8Array(data), isEvalSupported: false }).promise;
}).then(function (pdf) {
  pdfDocument = pdf;
  return drawAll(1);
}).catch(showError);
