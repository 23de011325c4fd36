/* Bridge between the app and its HTML pages. The app is window.vbmapp; asynchronous answers of
   the app (such as vbmapp.getQuizApi) come back through web2native.returnValue. */
var web2native = {
  // json: the answer as text; fn: the name of the page function that asked for it
  returnValue: function (json, fn) {
    window[fn](JSON.parse(json));
  }
};
