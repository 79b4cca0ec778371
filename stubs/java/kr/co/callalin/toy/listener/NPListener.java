// Stand-in for the platform account SDK: the listener that receives a call's result.
package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NPListener {
    void onResult(NXToyResult result);
}
