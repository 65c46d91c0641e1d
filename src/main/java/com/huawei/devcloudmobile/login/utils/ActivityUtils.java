/*
 * Static helpers shared by screens: two ways to put a fragment into a container, both recorded on
 * the back stack, a fixed divider character code, process shutdown after flushing statistics, and
 * switching an EditText between visible and hidden password input while keeping the cursor at the
 * end.
 */
package com.huawei.devcloudmobile.login.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;

/*
*  起到activity和fragment之间的桥梁作用
*
*/
public class ActivityUtils {

    // 在 frameId 容器中显示 fragment，并加入回退栈
    public static void replaceFragment(FragmentManager fragmentManager,
                                Fragment fragment, String fragmentTag, int frameId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes the fragments currently added to frameId and adds the new one in the
        // same transaction.
        fragmentTransaction.replace(frameId, fragment, fragmentTag);
        fragmentTransaction.setTransition(4097);
        // A null name adds an unnamed back-stack entry, so pressing Back reverses this transaction
        // and shows the earlier fragment again.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // 先处理容器中已有的 fragment，再显示新的 fragment，并加入回退栈
    public static void replaceFragmentRemovingPrevious(FragmentManager fragmentManager,
                                                Fragment fragment, String fragmentTag, int frameId) {
        // Only the fragment that findFragmentById returns for the container is removed, and a null
        // result just skips the removal before the add.
        Fragment previousFragment = fragmentManager.findFragmentById(frameId);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }
        fragmentTransaction.add(frameId, fragment, fragmentTag);
        fragmentTransaction.setTransition(4097);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * 获取分割线字符（U+2500）的编码
     * @param charType 未使用
     * @return 字符编码
     */
    public static int getDividerChar(final int charType) {
        return 9472;
    }

    /*  1.flush缓存的数据。 2.清除所有activity缓存
        3.整个app进程杀死
    */
    public static void logoutAndKillProcess() {
        StatisticsManager.create(DevCloudApp.getInstance()).flush();
        DevCloudApp.getInstance().finishAllActivity();
        // killProcess ends the process at once, so the statistics flush and finishAllActivity must
        // run before it or their work is lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /*
    *   显示密码
    */
    public static void showPassword(EditText et){
        et.setInputType(0x00000091); //setting to visiblePassword type
        // Moving the selection to the text's length keeps the cursor after the last character once
        // the input type has changed.
        et.setSelection(et.getText().toString().length());
    }

    /*
    *   隐藏密码
    */
    public static void hidePassword(EditText et){
        et.setInputType(0x00000081); //setting to hidden password type
        et.setSelection(et.getText().toString().length());
    }
}
