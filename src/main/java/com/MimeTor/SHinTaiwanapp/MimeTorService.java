/*
 * Runs the app's network loads as a bound service and turns each load's result into state changes,
 * dialogs and screen changes. Binding starts the base loads (stores, items, features, categories,
 * questions, transport) for any list that CAllData does not yet mark as loaded, then returns a
 * binder through which clients reach the doLoad methods. Each doLoad method creates a fresh loader
 * and executes it with string arguments. A matching callback method takes an integer result
 * compared with CAllData.NETWORK_SUCCESS and NETWORK_FAILED. Callbacks read and write static state
 * in CAllData, above all m_activity, the current screen they cast, refresh, finish or navigate
 * from. The item and category callbacks each start category details when the other list's loaded
 * flag is already set.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Holds only the binder and the retry counter itself; loaded data, loading flags and the current
 * activity all live in static fields of CAllData.
 */
public class MimeTorService extends Service {
    /**
     * Created once per service instance and returned from every onBind call, so all clients share
     * the same binder object.
     */
    private MyBinder m_binder = new MyBinder();
    /**
     * Counts retries of a failed load. One counter serves every callback, so a count built up by
     * one kind of load would carry over into another kind's failure. Each callback resets it to 0
     * when it gives up.
     */
    private int m_retryCnt = 0;
    /**
     * Upper bound for retries. At 0 the check m_retryCnt < MAX_RETRY_CNT reads 0 < 0 and fails on
     * the first failure, so each failure path goes straight to its give-up branch and no load is
     * reissued.
     */
    private final  int MAX_RETRY_CNT = 0;
    /**
     * A client holding this binder can call getService to get the running service object and call
     * its doLoad methods directly.
     */
    public class MyBinder extends Binder {
        public MimeTorService getService() {
            return MimeTorService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.i( "Service", "onBind" );
        if(!CAllData.m_isStoreLoaded)
            doLoadStore();
        if(!CAllData.m_isItemLoaded)
            doLoadItem();
        if(!CAllData.m_isFeatureLoaded)
            doLoadFeature();
        if(!CAllData.m_isCatesLoaded)
            doLoadCates();
        if(!CAllData.m_isQuestionsLoaded)
            doLoadQuestions();
        if(!CAllData.m_isTransportLoaded)
            doLoadTransport();
        return m_binder;
    }
    @Override
    public boolean onUnbind( Intent intent ) {
        Log.i("Service", "onUnbind");
        return false;
    }
    @Override
    public void onCreate() {
        Log.i("Service", "onCreate");
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        Log.i("Service", "onDestroy");
        super.onDestroy();
    }

    /**
     * Every doLoad method has this shape: a new loader object per request, executed at once, so
     * two calls make two separate loads.
     */
    public void doLoadStore() {
        LoaderStore loaderStore = new LoaderStore();
        loaderStore.execute();
    }
    public void doLoadItem() {
        LoaderItem loaderItem = new LoaderItem();
        loaderItem.execute();
    }
    public void doLoadFeature() {
        LoaderFeature loaderFeature = new LoaderFeature();
        loaderFeature.execute();
    }
    public void doLoadCates() {
        LoaderCates loaderCates = new LoaderCates();
        loaderCates.execute();
    }
    public void doLoadQuestions() {
        LoaderQuestions loaderQuestions = new LoaderQuestions();
        loaderQuestions.execute();
    }
    /**
     * The position is a decimal string, for example "2" for the third item; callbackItemDetail
     * turns it back into a number with Integer.valueOf to match the open detail screen.
     */
    public void doLoadItemDetail( String itemPos ) {
        LoaderItemDetail loaderItemDetail = new LoaderItemDetail();
        loaderItemDetail.execute( itemPos );
    }
    public void doLoadCatesDetail( String itemPos ) {
        LoaderCatesDetail loaderCatesDetail = new LoaderCatesDetail();
        loaderCatesDetail.execute( itemPos );
    }
    public void doLoadTransport() {
        LoaderTransport loaderTransport = new LoaderTransport();
        loaderTransport.execute();
    }
    public void doLoadQuestionsContent( String itemPos ) {
        LoaderQuestionsContent loaderQuestionsContent = new LoaderQuestionsContent();
        loaderQuestionsContent.execute( itemPos );
    }
    /**
     * Both flags travel as strings. callbackLogin treats finishWhenDone as true only for the exact
     * text "true", and whichActivity picks the screen to open after login.
     */
    public void doLoadLogin( String finishWhenDone, String whichActivity ) {
        LoaderLogin loaderLogin = new LoaderLogin();
        loaderLogin.execute( finishWhenDone, whichActivity );
    }
    public void doLoadRegister() {
        LoaderRegister loaderRegister = new LoaderRegister();
        loaderRegister.execute();
    }
    public void doLoadModify() {
        LoaderModify loaderModify = new LoaderModify();
        loaderModify.execute();
    }
    public void doLoadUser() {
        LoaderUser loaderUser = new LoaderUser();
        loaderUser.execute();
    }
    /**
     * Arguments reach the loader in the order position, comment; the retry path in callbackAsk
     * passes the same pair again.
     */
    public void doLoadAsk( String itemPos, String comment ) {
        LoaderAsk loaderAsk = new LoaderAsk();
        loaderAsk.execute( itemPos, comment );
    }
    public void doLoadPrice() {
        LoaderPrice loaderPrice = new LoaderPrice();
        loaderPrice.execute();
    }
    public void doLoadOrder() {
        LoaderOrder loaderOrder = new LoaderOrder();
        loaderOrder.execute();
    }
    public void doLoadCheckout() {
        LoaderCheckout loaderCheckout = new LoaderCheckout();
        loaderCheckout.execute();
    }
    public void doLoadRemit( String info ) {
        LoaderRemit loaderRemit = new LoaderRemit();
        loaderRemit.execute( info );
    }
    public void doLoadHistory() {
        LoaderHistory loaderHistory = new LoaderHistory();
        loaderHistory.execute();
    }
    /**
     * Both positions are passed through unchanged and are reused as a pair by the retry path in
     * callbackHistoryItemDetail.
     */
    public void doLoadHistoryItemDetail( String historyPos, String itemPos ) {
        LoaderHistoryItemDetail loaderHistoryItemDetail = new LoaderHistoryItemDetail();
        loaderHistoryItemDetail.execute( historyPos, itemPos );
    }
    /**
     * Result codes other than NETWORK_SUCCESS and NETWORK_FAILED match neither branch and do
     * nothing. On failure the retry check fails at once because MAX_RETRY_CNT is 0, so the counter
     * is reset and the failure is only logged.
     */
    public void callbackStore( int result ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "store loading success");
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadStore();
            }else {
                m_retryCnt = 0;
                Log.i("Service", "store loading failed");
            }
        }
    }
    /**
     * On success this callback fans out into per-item loads and may also start the category
     * details. On failure it follows the same give-up path as the store callback.
     */
    public void callbackItem( int result ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            int i = 0;
            Log.i("Service", "item loading success");
            // A refresh ends here for the details: they load for the new item list.
            CAllData.m_isRefreshing = false;
            // One detail load per item index, passed as a string: with m_numItem at 3 this issues
            // "0", "1" and "2".
            for( i = 0; i < CAllData.m_numItem; i++ )
                doLoadItemDetail( Integer.toString(i) );
            // A second pass starts question content for the same indices, so 3 items lead to 6
            // loads in all from these two loops.
            for( i = 0; i < CAllData.m_numItem; i++ )
                doLoadQuestionsContent( Integer.toString(i) );
            // Categories that arrived first found no items to match; their details start now.
            if( CAllData.m_isCatesLoaded ) {
                for( i = 0; i < CAllData.m_numCates; i++ )
                    doLoadCatesDetail( Integer.toString(i) );
            }
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadItem();
            } else {
                m_retryCnt = 0;
                Log.i("Service", "item loading failed");
            }
        }
    }
    public void callbackFeature( int result ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "feature loading success");
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadFeature();
            } else {
                m_retryCnt = 0;
                Log.i("Service", "feature loading failed");
            }
        }
    }
    public void callbackCates( int result ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "cates loading success");
            // Category details are started here only if the items have already loaded. If the item
            // list is still pending, callbackItem starts them once it arrives.
            if( CAllData.m_isItemLoaded ) {
                // Indices run from 0 to m_numCates - 1 as strings, the same form callbackItem uses
                // for its own category-detail pass.
                for( int i = 0; i < CAllData.m_numCates; i++ )
                    doLoadCatesDetail( Integer.toString(i) );
            }
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadCates();
            } else {
                m_retryCnt = 0;
                Log.i("Service", "cates loading failed");
            }
        }
    }
    public void callbackQuestions( int result ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "questions loading success");
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadQuestions();
            } else {
                m_retryCnt = 0;
                Log.i("Service", "questions loading failed");
            }
        }
    }
    /**
     * On success the open screen is refreshed only when it is an ActivityDetail showing this exact
     * position. A detail for another item, or any other screen, updates nothing visible.
     */
    public void callbackItemDetail( int result, String itemPos ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "item detail #"+itemPos+" loading success");
            // The class is matched by its full name string before the cast, so a renamed or moved
            // activity class would no longer match and its refresh would stop.
            if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityDetail") ) {
                // Integer.valueOf turns the string index back into a number to compare with mPos,
                // for example "4" against a screen open at position 4.
                if(((ActivityDetail)CAllData.m_activity).mPos == Integer.valueOf(itemPos))
                    ((ActivityDetail)CAllData.m_activity).updateData();
            }
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadItemDetail( itemPos );
            }else {
                m_retryCnt = 0;
                Log.i("Service", "item detail #"+itemPos+" loading failed");
            }
        }
    }
    /**
     * Only logs. No screen is refreshed when a category detail arrives.
     */
    public void callbackCatesDetail( int result, String itemPos ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "cate detail #"+itemPos+" loading success");
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadCatesDetail( itemPos );
            }else {
                m_retryCnt = 0;
                Log.i("Service", "cate detail #"+itemPos+" loading failed");
            }
        }
    }
    public void callbackTransport( int result ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "transport loading success");
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadTransport();
            }else {
                m_retryCnt = 0;
                Log.i("Service", "transport loading failed");
            }
        }
    }
    /**
     * Mirrors callbackItemDetail for ActivityQuestion. updateData is called with false here, as it
     * is in callbackAsk.
     */
    public void callbackQuestionsContent( int result, String itemPos ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "questions content #"+itemPos+" loading success");
            if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityQuestion") ) {
                if(((ActivityQuestion) CAllData.m_activity).mPos == Integer.valueOf(itemPos))
                    ((ActivityQuestion) CAllData.m_activity).updateData( false );
            }
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadQuestionsContent( itemPos );
            }else {
                m_retryCnt = 0;
                Log.i("Service", "questions content #"+itemPos+" loading failed");
            }
        }
    }
    public void callbackLogin( int result, String msg, String finishWhenDone, String whichActivity ) {
        // The login screen's loading dialog is dismissed first, before the result is checked, so
        // it goes away on both success and failure.
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityLogin") ) {
            if( ((ActivityLogin) CAllData.m_activity).mLoadingDialog != null )
                ((ActivityLogin) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        // NETWORK_SUCCESS means the request completed. Whether the login itself worked is read
        // from CAllData.m_isLogin, and msg is appended to the refusal message.
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "login loading success");
            // The user profile is fetched only once, after a successful login. It is skipped while a
            // fetch is in progress or after one has finished.
            if( CAllData.m_isLogin && !CAllData.m_isUserLoading && !CAllData.m_isUserLoaded )
                doLoadUser();
            // The dialog is built on whichever activity CAllData.m_activity holds at this moment,
            // which need not be the login screen.
            AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
            builder.setTitle("登入");
            if( CAllData.m_isLogin )
                builder.setMessage("登入成功");
            else
                builder.setMessage("登入失敗，"+msg);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK after a refused login does nothing further, so the user stays on
                    // the current screen.
                    if( CAllData.m_isLogin ) {
                        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityLogin") ) {
                            CAllData.m_activity.finish();
                        }
                        // Any value other than "true" navigates on. The intent starts out pointed
                        // at ActivityAccount, so a whichActivity that matches none of "account",
                        // "cart" or "history" still opens the account screen.
                        if( !finishWhenDone.equals("true") ) {
                            Intent intent = new Intent();
                            intent.setClass(CAllData.m_activity, ActivityAccount.class);
                            if( whichActivity.equals("account") )
                                intent.setClass(CAllData.m_activity, ActivityAccount.class);
                            else if( whichActivity.equals("cart") )
                                intent.setClass(CAllData.m_activity, ActivitySelectTransport.class);
                            else if( whichActivity.equals("history") )
                                intent.setClass(CAllData.m_activity, ActivityHistory.class);
                            // startActivity is called on the activity current when OK is pressed,
                            // even when that is the login screen just asked to finish above.
                            Activity oldActivity = CAllData.m_activity;
                            // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animation. Each
                            // navigation intent in this class sets the same flag.
                            intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                            oldActivity.startActivity(intent);
                        }
                    }
                }
            }).show();
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadLogin( finishWhenDone, whichActivity );
            }else {
                // After giving up, a network failure is shown in a dialog whose OK button only
                // closes it.
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("登入");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "login loading failed");
            }
        }
    }
    /**
     * Dismisses the registration screen's loading dialog. A status of "0" then picks the success
     * message; any other status shows the failure message with msg appended.
     */
    public void callbackRegister( int result, String msg, String status ) {
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityRegister2") ) {
            if( ((ActivityRegister2) CAllData.m_activity).mLoadingDialog != null )
                ((ActivityRegister2) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "register loading success");
            AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
            builder.setTitle("註冊");
            if( status.equals("0") )
                builder.setMessage("註冊成功");
            else
                builder.setMessage("註冊失敗，"+msg);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // After OK, a logged-in user is sent to the account screen. Otherwise the
                    // registration screen is closed if it is still the current one.
                    if( CAllData.m_isLogin ) {
                        Intent intent = new Intent();
                        intent.setClass( CAllData.m_activity, ActivityAccount.class );
                        Activity oldActivity = CAllData.m_activity;
                        intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                        oldActivity.startActivity(intent);
                    }else if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityRegister2") ) {
                        CAllData.m_activity.finish();
                    }
                }
            }).show();
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadRegister();
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("註冊");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "register loading failed");
            }
        }
    }
    /**
     * Follows the register pattern: dismiss the loading dialog, pick the message by status, and on
     * OK close the modify screen, but only while the user is still logged in.
     */
    public void callbackModify( int result, String msg, String status ) {
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityModifyAccount") ) {
            if( ((ActivityModifyAccount) CAllData.m_activity).mLoadingDialog != null )
                ((ActivityModifyAccount) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "modify loading success");
            AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
            builder.setTitle("修改資料");
            if( status.equals("0") )
                builder.setMessage("修改成功");
            else
                builder.setMessage("修改失敗，"+msg);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if( CAllData.m_isLogin ) {
                        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityModifyAccount") ) {
                            CAllData.m_activity.finish();
                        }
                    }
                }
            }).show();
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadModify();
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("修改資料");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "modify loading failed");
            }
        }
    }
    /**
     * Dismisses the account screen's loading dialog. On status "0" it refreshes that screen if it
     * is still current; otherwise it shows a dialog with msg appended.
     */
    public void callbackUser( int result, String msg, String status ) {
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityAccount") ) {
            if( ((ActivityAccount) CAllData.m_activity).mLoadingDialog != null )
                ((ActivityAccount) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "user loading success");
            if( status.equals("0") ) {
                if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityAccount") ) {
                    ((ActivityAccount) CAllData.m_activity).updateData();
                }
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("個人資料");
                builder.setMessage("載入失敗，"+msg);
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
            }
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadUser();
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("個人資料");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "user loading failed");
            }
        }
    }
    /**
     * itemPos and comment are carried so the open question screen can be refreshed after a
     * successful post, and so a retry can resend the same text.
     */
    public void callbackAsk( int result, String msg, String status, String itemPos, String comment ) {
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityQuestion") ) {
            if( ((ActivityQuestion) CAllData.m_activity).mLoadingDialog != null )
                ((ActivityQuestion) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "ask loading success");
            if( status.equals("0") ) {
                if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityQuestion") ) {
                    // Only the question screen showing the same position is refreshed. A post for
                    // another position changes nothing on screen.
                    if(((ActivityQuestion) CAllData.m_activity).mPos == Integer.valueOf(itemPos))
                        ((ActivityQuestion) CAllData.m_activity).updateData( false );
                }
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("問與答");
                builder.setMessage("發送失敗，"+msg);
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
            }
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadAsk( itemPos, comment );
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("問與答");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "ask loading failed");
            }
        }
    }
    /**
     * A successful price load is only logged. Unlike the item and category loads, a failure here
     * ends in a dialog titled like the other cart steps.
     */
    public void callbackPrice( int result ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "price loading success");
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadPrice();
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("購物車");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "price loading failed");
            }
        }
    }
    /**
     * Success clears both history flags, so history counts as neither loading nor loaded and can
     * be fetched again. Then the transport screen is closed and the checkout selection opens.
     */
    public void callbackOrder( int result ) {
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivitySelectTransport") ) {
            if( ((ActivitySelectTransport) CAllData.m_activity).mLoadingDialog != null )
                ((ActivitySelectTransport) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "order loading success");
            CAllData.m_isHistoryLoading = false;
            CAllData.m_isHistoryLoaded = false;
            if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivitySelectTransport") ) {
                CAllData.m_activity.finish();
            }
            // This launch runs whether or not the current screen was the transport screen.
            Intent intent = new Intent();
            intent.setClass( CAllData.m_activity, ActivitySelectCheckout.class );
            Activity oldActivity = CAllData.m_activity;
            intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            oldActivity.startActivity(intent);
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadOrder();
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("購物車");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "order loading failed");
            }
        }
    }
    /**
     * Chooses the next screen from CAllData.m_orderCheckoutType: "cod", "paypal" and "remit" each
     * select their own activity.
     */
    public void callbackCheckout( int result ) {
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivitySelectCheckout") ) {
            if( ((ActivitySelectCheckout) CAllData.m_activity).mLoadingDialog != null )
                ((ActivitySelectCheckout) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "checkout loading success");
            if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivitySelectCheckout") ) {
                CAllData.m_activity.finish();
            }
            Intent intent = new Intent();
            // No class is set before these checks, so any other value leaves the intent with only
            // the no-animation flag.
            if( CAllData.m_orderCheckoutType.equals("cod") )
                intent.setClass( CAllData.m_activity, ActivityCod.class );
            else if( CAllData.m_orderCheckoutType.equals("paypal") )
                intent.setClass( CAllData.m_activity, ActivityPaypal.class );
            else if( CAllData.m_orderCheckoutType.equals("remit") )
                intent.setClass( CAllData.m_activity, ActivityRemit.class );
            Activity oldActivity = CAllData.m_activity;
            intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            oldActivity.startActivity(intent);
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadCheckout();
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("購物車");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "checkout loading failed");
            }
        }
    }
    /**
     * Success here needs both a completed request and mStatus "0". A completed request with any
     * other status reaches the second branch instead.
     */
    public void callbackRemit( int result, String info, String mStatus ) {
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityRemit") ) {
            if( ((ActivityRemit) CAllData.m_activity).mLoadingDialog != null )
                ((ActivityRemit) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        if( result == CAllData.NETWORK_SUCCESS && mStatus.equals("0") ) {
            Log.i("Service", "remit loading success");
            // As in callbackOrder, both history flags are cleared so the history list is fetched
            // again.
            CAllData.m_isHistoryLoading = false;
            CAllData.m_isHistoryLoaded = false;
            AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
            builder.setTitle("購物車");
            builder.setMessage("已送出您的匯款回覆資料");
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The history screen is started from the remit screen and the remit screen is
                    // then finished, which removes it from the back stack.
                    if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityRemit") ) {
                        Intent intent = new Intent();
                        intent.setClass( CAllData.m_activity, ActivityHistory.class );
                        Activity oldActivity = CAllData.m_activity;
                        intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                        oldActivity.startActivity(intent);
                        CAllData.m_activity.finish();
                    }
                }
            }).show();
        }else if( result == CAllData.NETWORK_SUCCESS ) {
            // The request completed but the server refused the reply.
            AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
            builder.setTitle("購物車");
            builder.setMessage("無法送出您的匯款回覆資料");
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            }).show();
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadRemit( info );
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("購物車");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "remit loading failed");
            }
        }
    }
    /**
     * Success is only logged. The history screen's loading dialog is dismissed on every result,
     * and a network failure is reported in a dialog.
     */
    public void callbackHistory( int result ) {
        if( CAllData.m_activity.getClass().getName().equals("com.MimeTor.SHinTaiwanapp.ActivityHistory") ) {
            if( ((ActivityHistory) CAllData.m_activity).mLoadingDialog != null )
                ((ActivityHistory) CAllData.m_activity).mLoadingDialog.dismiss();
        }
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "history loading success");
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadHistory();
            }else {
                AlertDialog.Builder builder= new AlertDialog.Builder(CAllData.m_activity);
                builder.setTitle("購買紀錄");
                builder.setMessage("無法連接網路，請稍後再試");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                m_retryCnt = 0;
                Log.i("Service", "history loading failed");
            }
        }
    }
    /**
     * Only logs. historyPos is passed back to the retry call so the same history entry and item
     * are requested again.
     */
    public void callbackHistoryItemDetail( int result, String historyPos, String itemPos ) {
        if( result == CAllData.NETWORK_SUCCESS ) {
            Log.i("Service", "history item detail #"+itemPos+" loading success");
        }else if( result == CAllData.NETWORK_FAILED ) {
            if( m_retryCnt < MAX_RETRY_CNT ) {
                m_retryCnt++;
                doLoadHistoryItemDetail( historyPos, itemPos );
            }else {
                m_retryCnt = 0;
                Log.i("Service", "history item detail #"+itemPos+" loading failed");
            }
        }
    }
}
