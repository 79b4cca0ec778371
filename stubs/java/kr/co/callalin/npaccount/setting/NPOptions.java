// Stand-in for the platform account SDK: the options set before entering.
package kr.co.callalin.npaccount.setting;

import java.util.List;

public class NPOptions {
    private boolean ngsmEnabled = false;
    private List<Integer> loginTypeList = null;

    public void setNgsmEnabled(boolean ngsmEnabled) {
        this.ngsmEnabled = ngsmEnabled;
    }

    public void setLoginTypeList(List<Integer> loginTypeList) {
        this.loginTypeList = loginTypeList;
    }
}
