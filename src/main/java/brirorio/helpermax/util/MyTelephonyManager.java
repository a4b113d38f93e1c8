/*
 * Singleton that follows phone call state through two routes at once: a PhoneStateListener
 * registered with TelephonyManager and a broadcast receiver registered for PHONE_STATE. Both
 * routes update the same isPhoneCalling and lastPhoneState fields with the same transitions.
 * isPhoneCalling becomes true only when an incoming call that was ringing is answered. While an
 * upload is flagged as running and call blocking is on, a ringing call shows a toast. Call init
 * with a Context before destroy; destroy unregisters the receiver and drops the singleton so the
 * next getInstance builds a new one.
 */
package brirorio.helpermax.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

import brirorio.AppComm;

/**
 * @info: 检测手机拨打电话服务类
 */
public class MyTelephonyManager {

    /**
     * Created lazily by getInstance with no locking, and reset to null by destroy.
     */
    public static MyTelephonyManager myTelephonyManager;
    private Context context;
    private TelephonyManager telephoneManager;        //打电话监听事件
    private PhoneStatReceiver mBroadcastReceiver;    //拨打去电监听广播
    /**
     * True only after a RINGING to OFFHOOK transition, that is, an answered incoming call. An
     * outgoing call goes IDLE to OFFHOOK and leaves it false. IDLE clears it.
     */
    private boolean isPhoneCalling = false;


    /**
     * Both values come from setEndCallCondition. The listener checks both of them, while the
     * receiver checks isInUploading together with the global endCallWhileUploading setting.
     */
    private boolean isEndCallWhileUploading;
    private boolean isInUploading;

    private MyTelephonyManager() {
    }

    public static MyTelephonyManager getInstance() {
        if (myTelephonyManager == null) {
            myTelephonyManager = new MyTelephonyManager();
        }
        return myTelephonyManager;
    }

    /**
     * Only valid after init, because it unregisters the receiver created there through the stored
     * context.
     */
    public void destroy() {
        unregisterIt(context);
        context = null;
        myTelephonyManager = null;
    }

    /**
     * The listener is an inner-class instance, so its callbacks write straight into this object's
     * fields.
     */
    public void init(Context context) {
        this.context = context;
        telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephoneManager.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        registerIt(context);
    }

    public void setEndCallCondition(boolean isEndCallWhileUploading, boolean isInUploading) {
        this.isEndCallWhileUploading = isEndCallWhileUploading;
        this.isInUploading = isInUploading;
    }


    /**
     * 获取通讯录中的电话号码
     *
     * @param context
     * @return <string> numList
     */
    private ArrayList<String> getPhoneNum(Context context) {
        ArrayList<String> numList = new ArrayList<>();    //电话号码集
        String strPhoneNumber;    //当个电话号码存储

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // 根据联系人的ID获取此人的电话号码
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            // 遍历此人的电话号码（可能有多个）
            while (phones.moveToNext()) {
                strPhoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                numList.add(strPhoneNumber);
                Log.v("tag", "strPhoneNumber:" + strPhoneNumber);
            }
            phones.close();
        }
        cursor.close();
        return numList;
    }


    /**
     * 电话状态监听
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://无任何状态，空闲
                    if (isPhoneCalling) {
                        //通话结束
                        isPhoneCalling = false;
                    }
                    lastPhoneState = state;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    lastPhoneState = state;
                    if (isEndCallWhileUploading && isInUploading) {
                        // The toast includes the incoming number that the system passes to this
                        // callback.
                        String content = "来电：" + incomingNumber + "被阻止！";
                        ToastUtil.showSimpleToast(context, content, false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // lastPhoneState must be read before it is overwritten. For example, RINGING
                    // then OFFHOOK yields true, and IDLE then OFFHOOK yields false.
                    isPhoneCalling = lastPhoneState == TelephonyManager.CALL_STATE_RINGING;
                    lastPhoneState = state;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by the listener and the receiver, so whichever reports first sets the previous state
     * the other one sees.
     */
    private int lastPhoneState = TelephonyManager.CALL_STATE_IDLE; //前一个来电状态

    /**
     * 实现呼入和呼出监听
     */
    public class PhoneStatReceiver extends BroadcastReceiver {
        String TAG = "PhoneStatReceiver";
        TelephonyManager telMgr;

        @Override
        public void onReceive(Context context, Intent intent) {
            telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telMgr.getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    lastPhoneState = state;

                    // Reads the global endCallWhileUploading setting instead of the value stored
                    // by setEndCallCondition.
                    if (AppComm.baseSet.endCallWhileUploading && isInUploading) {
                        ToastUtil.showSimpleToast(context, "来电被阻止！", false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isPhoneCalling = lastPhoneState == TelephonyManager.CALL_STATE_RINGING;
                    lastPhoneState = state;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isPhoneCalling) {
                        //通话结束
                        isPhoneCalling = false;
                    }
                    lastPhoneState = state;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 动态注册呼入和呼出监听
     */
    private void registerIt(Context context) {
        mBroadcastReceiver = new PhoneStatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // Asks for the highest possible priority for this receiver.
        intentFilter.setPriority(Integer.MAX_VALUE);

        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * 反注册
     */
    private void unregisterIt(Context context) {
        context.unregisterReceiver(mBroadcastReceiver);
    }
}
