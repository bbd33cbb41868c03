// Puts the inline ad slot for ad unit {{adTarget}} after paragraph {{adLocation}} of the body (or
// after the last one) and tells the app where the slot is: its top and bottom in dp.
(function () {
    var paragraphs = document.querySelectorAll('#body > p');
    var slot = document.createElement('div');
    slot.className = 'inline-ad';
    slot.setAttribute('data-ad-unit', '{{adTarget}}');
    var body = document.getElementById('body');
    var after = paragraphs[Math.min({{adLocation}}, paragraphs.length) - 1];
    body.insertBefore(slot, after ? after.nextSibling : null);
    var box = slot.getBoundingClientRect();
    FrnNative.onInlineAdsFound(Math.round(box.top + window.scrollY), Math.round(box.bottom + window.scrollY));
})();
