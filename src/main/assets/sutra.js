// Called by SutraActivity once a page has loaded. The colours are those of R.color (res/values/colors.xml).
var themes = {
    grey: ['#757575', '#F0F0F0'],
    black: ['#000000', '#757575'],
    white: ['#FFFFFF', '#757575']
};

function setThemeColor(name) {
    var colors = themes[name];
    if (colors) {
        document.body.style.backgroundColor = colors[0];
        document.body.style.color = colors[1];
    }
}

function setFontSize(size) {
    document.body.style.fontSize = size + 'px';
}
