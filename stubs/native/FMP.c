/*
 * Stand-in for the native game engine: libFMP.so, the engine proper. One JNI function for each
 * native method of the game shell's Java classes; each prints its call (stand-in.h) and returns
 * its type's default.
 */
#include "stand-in.h"

/* com.ea.blast.MainActivity */
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOsExit(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainActivity.NativeOsExit()"); }
JNIEXPORT jint JNICALL Java_com_ea_blast_MainActivity_NativeGetExitCode(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainActivity.NativeGetExitCode()"); return 0; }
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnCreate(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainActivity.NativeOnCreate()"); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnPause(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainActivity.NativeOnPause()"); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnResume(JNIEnv *env, jobject self, jboolean newHasFocus)
{ say(env, "com.ea.blast.MainActivity.NativeOnResume(%s)", bool_of(newHasFocus)); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnWindowFocusChanged(JNIEnv *env, jobject self, jboolean hasFocus)
{ say(env, "com.ea.blast.MainActivity.NativeOnWindowFocusChanged(%s)", bool_of(hasFocus)); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnLowMemory(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainActivity.NativeOnLowMemory()"); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnBackPressed(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainActivity.NativeOnBackPressed()"); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnOrientationChanged(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainActivity.NativeOnOrientationChanged()"); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnStop(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainActivity.NativeOnStop()"); }

/* com.ea.blast.MainView */
JNIEXPORT void JNICALL Java_com_ea_blast_MainView_NativeOnSurfaceCreated(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainView.NativeOnSurfaceCreated()"); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainView_NativeOnSurfaceChanged(JNIEnv *env, jobject self, jint width, jint height)
{ say(env, "com.ea.blast.MainView.NativeOnSurfaceChanged(%d, %d)", width, height); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainView_NativeOnDrawFrame(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainView.NativeOnDrawFrame()"); }
JNIEXPORT void JNICALL Java_com_ea_blast_MainView_NativeOnDestroy(JNIEnv *env, jobject self)
{ say(env, "com.ea.blast.MainView.NativeOnDestroy()"); }

/* com.ea.blast.KeyboardAndroid: named by the calling module's class (PhysicalKeyboardAndroid, VirtualKeyboardAndroidDelegate) */
JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnKeyDown(JNIEnv *env, jobject self, jint keyCode, jboolean altPressed)
{ say(env, "%s.NativeOnKeyDown(%d, %s)", class_of(env, self), keyCode, bool_of(altPressed)); }
JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnKeyUp(JNIEnv *env, jobject self, jint keyCode, jboolean altPressed)
{ say(env, "%s.NativeOnKeyUp(%d, %s)", class_of(env, self), keyCode, bool_of(altPressed)); }
JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnCharacter(JNIEnv *env, jobject self, jchar character)
{ say(env, "%s.NativeOnCharacter(%s)", class_of(env, self), char_of(env, character)); }
JNIEXPORT void JNICALL Java_com_ea_blast_KeyboardAndroid_NativeOnKeyboardVisibilityChanged(JNIEnv *env, jobject self, jboolean visible)
{ say(env, "%s.NativeOnKeyboardVisibilityChanged(%s)", class_of(env, self), bool_of(visible)); }

/* com.ea.blast.MotionEventAndroid */
JNIEXPORT void JNICALL Java_com_ea_blast_MotionEventAndroid_NativeOnTouchEvent(JNIEnv *env, jobject self, jint action, jint pointerId, jfloat x, jfloat y)
{ say(env, "com.ea.blast.MotionEventAndroid.NativeOnTouchEvent(%d, %d, %g, %g)", action, pointerId, x, y); }
JNIEXPORT void JNICALL Java_com_ea_blast_MotionEventAndroid_NativeOnJoystickEvent(JNIEnv *env, jobject self, jint deviceId, jfloat x, jfloat y, jfloat z, jfloat rz, jfloat hatX, jfloat hatY)
{ say(env, "com.ea.blast.MotionEventAndroid.NativeOnJoystickEvent(%d, %g, %g, %g, %g, %g, %g)", deviceId, x, y, z, rz, hatX, hatY); }
JNIEXPORT void JNICALL Java_com_ea_blast_MotionEventAndroid_NativeOnMouseEvent(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y, jfloat vScroll, jfloat hScroll)
{ say(env, "com.ea.blast.MotionEventAndroid.NativeOnMouseEvent(%d, %g, %g, %g, %g)", action, x, y, vScroll, hScroll); }

/* com.ea.blast.VirtualKeyboardAndroidDelegate (all read by its static initializer). Unlike the other
 * functions, these answer the engine's own numbers, in the order of their declarations: layouts
 * Default 0, Digits 1, Email 2, Phone 3, Url 4; enter-key labels Default 0, Done 1, Go 2, Next 3,
 * Search 4, Send 5. With all of them 0 the module could not tell one layout or label from another. */
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetLayoutDefault(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetLayoutDefault()"); return 0; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetLayoutDigits(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetLayoutDigits()"); return 1; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetLayoutEmail(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetLayoutEmail()"); return 2; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetLayoutPhone(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetLayoutPhone()"); return 3; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetLayoutUrl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetLayoutUrl()"); return 4; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetEnterKeyLabelDefault(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetEnterKeyLabelDefault()"); return 0; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetEnterKeyLabelDone(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetEnterKeyLabelDone()"); return 1; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetEnterKeyLabelGo(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetEnterKeyLabelGo()"); return 2; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetEnterKeyLabelNext(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetEnterKeyLabelNext()"); return 3; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetEnterKeyLabelSearch(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetEnterKeyLabelSearch()"); return 4; }
JNIEXPORT jint JNICALL Java_com_ea_blast_VirtualKeyboardAndroidDelegate_NativeGetEnterKeyLabelSend(JNIEnv *env, jclass cls)
{ say(env, "com.ea.blast.VirtualKeyboardAndroidDelegate.NativeGetEnterKeyLabelSend()"); return 5; }

/* com.ea.game.fmp.FMPActivity */
JNIEXPORT jint JNICALL Java_com_ea_game_fmp_FMPActivity_getMusicOptions(JNIEnv *env, jobject self)
{ say(env, "com.ea.game.fmp.FMPActivity.getMusicOptions()"); return 0; }
JNIEXPORT void JNICALL Java_com_ea_game_fmp_FMPActivity_shutdownJNI(JNIEnv *env, jobject self)
{ say(env, "com.ea.game.fmp.FMPActivity.shutdownJNI()"); }
JNIEXPORT void JNICALL Java_com_ea_game_fmp_FMPActivity_initJNI(JNIEnv *env, jobject self)
{ say(env, "com.ea.game.fmp.FMPActivity.initJNI()"); }
JNIEXPORT void JNICALL Java_com_ea_game_fmp_FMPActivity_screenShotEvent(JNIEnv *env, jobject self, jint type, jstring path)
{ say(env, "com.ea.game.fmp.FMPActivity.screenShotEvent(%d, %s)", type, text_of(env, path)); }
JNIEXPORT void JNICALL Java_com_ea_game_fmp_FMPActivity_asyncDownloadEvent(JNIEnv *env, jobject self, jboolean ret, jstring error)
{ say(env, "com.ea.game.fmp.FMPActivity.asyncDownloadEvent(%s, %s)", bool_of(ret), text_of(env, error)); }
JNIEXPORT void JNICALL Java_com_ea_game_fmp_FMPActivity_sendStory(JNIEnv *env, jclass cls, jstring imgFile)
{ say(env, "com.ea.game.fmp.FMPActivity.sendStory(%s)", text_of(env, imgFile)); }

/* com.ea.game.fmp.FMPPermissionUtil */
JNIEXPORT void JNICALL Java_com_ea_game_fmp_FMPPermissionUtil_JniInitialise(JNIEnv *env, jclass cls)
{ say(env, "com.ea.game.fmp.FMPPermissionUtil.JniInitialise()"); }
JNIEXPORT void JNICALL Java_com_ea_game_fmp_FMPPermissionUtil_JniRelease(JNIEnv *env, jclass cls)
{ say(env, "com.ea.game.fmp.FMPPermissionUtil.JniRelease()"); }
JNIEXPORT void JNICALL Java_com_ea_game_fmp_FMPPermissionUtil_JniCallback(JNIEnv *env, jclass cls, jint requestCode, jboolean result)
{ say(env, "com.ea.game.fmp.FMPPermissionUtil.JniCallback(%d, %s)", requestCode, bool_of(result)); }

/* com.ea.Fabric.Fabric2 */
JNIEXPORT void JNICALL Java_com_ea_Fabric_Fabric2_StartupNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.Fabric.Fabric2.StartupNativeImpl()"); }
JNIEXPORT void JNICALL Java_com_ea_Fabric_Fabric2_ShutdownNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.Fabric.Fabric2.ShutdownNativeImpl()"); }

/* com.ea.Sentry.Sentry2 */
JNIEXPORT void JNICALL Java_com_ea_Sentry_Sentry2_StartupNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.Sentry.Sentry2.StartupNativeImpl()"); }
JNIEXPORT void JNICALL Java_com_ea_Sentry_Sentry2_ShutdownNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.Sentry.Sentry2.ShutdownNativeImpl()"); }

/* com.ea.InAppWebBrowser.BrowserAndroid */
JNIEXPORT void JNICALL Java_com_ea_InAppWebBrowser_BrowserAndroid_StartupNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.InAppWebBrowser.BrowserAndroid.StartupNativeImpl()"); }
JNIEXPORT void JNICALL Java_com_ea_InAppWebBrowser_BrowserAndroid_ShutdownNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.InAppWebBrowser.BrowserAndroid.ShutdownNativeImpl()"); }
JNIEXPORT void JNICALL Java_com_ea_InAppWebBrowser_BrowserAndroid_NativeCreateViewCallback(JNIEnv *env, jclass cls, jint nativeBrowser, jobject webView, jint x, jint y, jint width, jint height)
{ say(env, "com.ea.InAppWebBrowser.BrowserAndroid.NativeCreateViewCallback(%d, %s, %d, %d, %d, %d)", nativeBrowser, class_of(env, webView), x, y, width, height); }

/* com.ea.InAppWebBrowser.InAppWebBrowserWebViewClient */
JNIEXPORT void JNICALL Java_com_ea_InAppWebBrowser_InAppWebBrowserWebViewClient_NativeOnPageStarted(JNIEnv *env, jclass cls, jint instanceId, jstring url)
{ say(env, "com.ea.InAppWebBrowser.InAppWebBrowserWebViewClient.NativeOnPageStarted(%d, %s)", instanceId, text_of(env, url)); }
JNIEXPORT void JNICALL Java_com_ea_InAppWebBrowser_InAppWebBrowserWebViewClient_NativeOnPageFinished(JNIEnv *env, jclass cls, jint instanceId, jstring url)
{ say(env, "com.ea.InAppWebBrowser.InAppWebBrowserWebViewClient.NativeOnPageFinished(%d, %s)", instanceId, text_of(env, url)); }
JNIEXPORT void JNICALL Java_com_ea_InAppWebBrowser_InAppWebBrowserWebViewClient_NativeOnReceivedError(JNIEnv *env, jclass cls, jint instanceId, jint errorCode, jstring description, jstring failingUrl)
{ say(env, "com.ea.InAppWebBrowser.InAppWebBrowserWebViewClient.NativeOnReceivedError(%d, %d, %s, %s)", instanceId, errorCode, text_of(env, description), text_of(env, failingUrl)); }
JNIEXPORT jboolean JNICALL Java_com_ea_InAppWebBrowser_InAppWebBrowserWebViewClient_NativeShouldOverrideUrlLoading(JNIEnv *env, jclass cls, jint instanceId, jstring url)
{ say(env, "com.ea.InAppWebBrowser.InAppWebBrowserWebViewClient.NativeShouldOverrideUrlLoading(%d, %s)", instanceId, text_of(env, url)); return JNI_FALSE; }

/* com.ea.InAppWebBrowser.JavascriptInterfaceX */
JNIEXPORT void JNICALL Java_com_ea_InAppWebBrowser_JavascriptInterfaceX_NativeReceiveResult(JNIEnv *env, jclass cls, jint instanceId, jstring result, jint requestTag, jint uniqueRequestId)
{ say(env, "com.ea.InAppWebBrowser.JavascriptInterfaceX.NativeReceiveResult(%d, %s, %d, %d)", instanceId, text_of(env, result), requestTag, uniqueRequestId); }

/* com.ea.InAppBilling.InAppBilling2 */
JNIEXPORT void JNICALL Java_com_ea_InAppBilling_InAppBilling2_StartupNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.InAppBilling.InAppBilling2.StartupNativeImpl()"); }
JNIEXPORT void JNICALL Java_com_ea_InAppBilling_InAppBilling2_ShutdownNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.InAppBilling.InAppBilling2.ShutdownNativeImpl()"); }
JNIEXPORT void JNICALL Java_com_ea_InAppBilling_InAppBilling2_NativeOnActivityResult(JNIEnv *env, jobject self, jint requestCode, jint resultCode, jobject data)
{ say(env, "com.ea.InAppBilling.InAppBilling2.NativeOnActivityResult(%d, %d, %s)", requestCode, resultCode, class_of(env, data)); }

/* com.ea.rwfilesystem.rwfilesystem */
JNIEXPORT void JNICALL Java_com_ea_rwfilesystem_rwfilesystem_StartupNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.rwfilesystem.rwfilesystem.StartupNativeImpl()"); }
JNIEXPORT void JNICALL Java_com_ea_rwfilesystem_rwfilesystem_ShutdownNativeImpl(JNIEnv *env, jclass cls)
{ say(env, "com.ea.rwfilesystem.rwfilesystem.ShutdownNativeImpl()"); }
