/*
 * Stand-in for the native game engine: libNimbleCppBridge.so, the engine's bridge to the
 * com.ea.nimble SDK layer. Its JNI functions (the natives of com.ea.nimble.bridge) are written
 * here in the form of FMP.c, with the helper of stand-in.h.
 */
#include "stand-in.h"
