// Moves the story's dateline to the start of its first paragraph.
(function () {
    var dateline = document.getElementById('dateline');
    var first = document.querySelector('#body p');
    if (dateline.textContent && first) {
        first.insertBefore(document.createTextNode(dateline.textContent + ' - '), first.firstChild);
        dateline.parentNode.removeChild(dateline);
    }
})();
