// Stand-in for the Taobao TAE item page UI settings (the app sets none).
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
