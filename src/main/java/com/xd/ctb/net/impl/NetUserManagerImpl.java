/*
 * Sends the app's account, card, profile and photo requests to a remote service as JSON POSTs
 * through one shared async HTTP client. Each public method builds an envelope with app_uuid, its
 * own fixed req_uuid and req_type pair, and a nested data object holding the call's fields. It
 * then passes the body to getNetDataByPost, which posts it and hands the reply to a new
 * NetUserHandler. Every call returns before the reply arrives, so results reach the app only
 * through that handler. Methods that send user_id read it from the UserData stored under
 * "userData" in the application's AppContext, so a user must be logged in and stored there before
 * they are called.
 */
package com.xd.ctb.net.impl;

import android.util.Log;

import com.xd.ctb.AppContext;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetUserManager;
import com.xd.ctb.net.handler.NetUserHandler;
import com.xd.ctb.util.DeviceUtil;

import java.io.UnsupportedEncodingException;

import me.maxmal.http.AsyncHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUserManagerImpl implements NetUserManager {

    /**
     * One client from MHttpClient.getInstance() is shared by every request this object sends.
     */
    private final AsyncHttpClient asyncHttpClient = MHttpClient.getInstance();

    /**
     * Holds the single instance handed out by getInstance, which is created on first use.
     */
    private static NetUserManagerImpl netUserManagerImpl;

    private NetUserManagerImpl() {
        super();
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static NetUserManagerImpl getInstance() {
        if (netUserManagerImpl == null) {
            netUserManagerImpl = new NetUserManagerImpl();
        }
        return netUserManagerImpl;
    }

    /**
     * Wraps the JSON text in a UTF-8 entity and posts it to netUrl with content type
     * application/json, using AppContext.context as the request context. isNeedLoading is passed
     * unchanged to NetUserHandler. If UTF-8 encoding throws, the trace is printed and no request
     * is sent.
     */
    private void getNetDataByPost(String netUrl, String json, boolean isNeedLoading) {
        try {
            HttpEntity stringEntity = new StringEntity(json, HTTP.UTF_8);
            asyncHttpClient.post(AppContext.context, netUrl, stringEntity, "application/json", new NetUserHandler(isNeedLoading));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getPhoneMessage(String phone, int msgType, String message) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/sendmsg";
        JSONObject jsonObject = new JSONObject();

        try {
            // Every method puts the same three envelope keys first. Only the req_uuid and req_type
            // numbers and the endpoint differ between calls.
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 101);
            jsonObject.put("req_type", 1004);

            JSONObject dataObject = new JSONObject();
            // msg_type is passed through unchanged from the caller, and the phone number and
            // message text go with it in the data object.
            dataObject.put("mobile_phone", phone);
            dataObject.put("msg_type", msgType);
            dataObject.put("message", message);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every public method in this class passes true, so each request goes to the handler with
        // loading enabled.
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void register(String name, String pwd, String phone, String validCode) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/userRegister";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 102);
            jsonObject.put("req_type", 1005);

            JSONObject dataObject = new JSONObject();
            dataObject.put("account", name);
            dataObject.put("password", pwd);
            dataObject.put("mobile_phone", phone);
            dataObject.put("valid_code", validCode);
            // A fixed source string is sent with every registration, alongside the device ID from
            // DeviceUtil.
            dataObject.put("from", "BaiDu");
            dataObject.put("mobile_serial", DeviceUtil.getDeviceID());
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void login(String name, String pwd) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/login";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 103);
            jsonObject.put("req_type", 1006);

            JSONObject dataObject = new JSONObject();
            dataObject.put("account", name);
            dataObject.put("password", pwd);
            // The device ID is sent with the login as well as with registration, so the service
            // receives the same serial from both calls.
            dataObject.put("mobile_serial", DeviceUtil.getDeviceID());
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void findPassword(String name, String phone) {
        // Sends only phone and account. The new password is set by a separate call,
        // addNewPassword, which also carries the valid_code.
        String netUrl = "http://203.0.113.10:7001/services/mobile/validatePhoneAccount";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 104);
            jsonObject.put("req_type", 1007);

            JSONObject dataObject = new JSONObject();
            dataObject.put("mobile_phone", phone);
            dataObject.put("account", name);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void addNewPassword(String name, String phone, String validCode, String pwd) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/setUpNewpassword";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 105);
            jsonObject.put("req_type", 1008);

            JSONObject dataObject = new JSONObject();
            dataObject.put("account", name);
            dataObject.put("mobile_phone", phone);
            dataObject.put("valid_code", validCode);
            dataObject.put("new_password", pwd);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void getUserInfo() {
        String netUrl = "http://203.0.113.10:7001/services/mobile/gainUserInfo";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 107);
            jsonObject.put("req_type", 1055);

            JSONObject dataObject = new JSONObject();
            // The application context is cast to AppContext and the "userData" entry to UserData.
            // A missing entry makes getUser_id fail before anything is posted.
            UserData userData = (UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData");
            dataObject.put("user_id", userData.getUser_id());
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void getMemberCardInfo(String card) {
        String netUrl = "http://203.0.113.10:7001/services/card/queryCard";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 118);
            jsonObject.put("req_type", 1030);

            JSONObject dataObject = new JSONObject();
            // Only the card number is sent, with no user_id, unlike bindMemberCard below.
            dataObject.put("member_card_id", card);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void bindMemberCard(String cardId, String cardPwd) {
        String netUrl = "http://203.0.113.10:7001/services/card/bindingUserCard";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 119);
            jsonObject.put("req_type", 1031);

            JSONObject dataObject = new JSONObject();
            UserData userData = (UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData");
            // Binding links the card to the stored user's id and sends the card password alongside
            // it.
            dataObject.put("user_id", userData.getUser_id());
            dataObject.put("member_card_id", cardId);
            dataObject.put("card_password", cardPwd);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void updatePhone(String phone, String validCode, String name, String pwd) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/modifyUserPhone";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 121);
            jsonObject.put("req_type", 1032);

            JSONObject dataObject = new JSONObject();
            UserData userData = (UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData");
            dataObject.put("user_id", userData.getUser_id());
            // The new number is sent together with its valid_code and the account and password,
            // all in one request.
            dataObject.put("new_mobile_phone", phone);
            dataObject.put("valid_code", validCode);
            dataObject.put("account", name);
            dataObject.put("password", pwd);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void updatePassword(int pwdType, String oldPwd, String newPwd) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/modifyUserPassword";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 122);
            jsonObject.put("req_type", 1033);

            JSONObject dataObject = new JSONObject();
            UserData userData = (UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData");
            dataObject.put("user_id", userData.getUser_id());
            // pwdType is sent unchanged as modify_type. The server receives it with both the old
            // and the new password.
            dataObject.put("modify_type", pwdType);
            dataObject.put("old_password", oldPwd);
            dataObject.put("new_password", newPwd);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void addPayPassword(String loginPwd, String payPwd) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/addPaymentPassword";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 123);
            jsonObject.put("req_type", 1034);

            JSONObject dataObject = new JSONObject();
            UserData userData = (UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData");
            dataObject.put("user_id", userData.getUser_id());
            // The account comes from the first element of the pair stored by SharedDao, not from a
            // parameter. Only the two passwords are supplied by the caller.
            dataObject.put("account", SharedDao.getInstance().getUsernameAndPassword()[0]);
            dataObject.put("user_password", loginPwd);
            dataObject.put("pay_password", payPwd);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void updateEmail(String email, String validCode, String pwd) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/modifyUserEmail";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 124);
            jsonObject.put("req_type", 1035);

            JSONObject dataObject = new JSONObject();
            UserData userData = (UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData");
            dataObject.put("user_id", userData.getUser_id());
            dataObject.put("new_email", email);
            dataObject.put("valid_code", validCode);
            dataObject.put("password", pwd);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void uploadPhoto(String catalog, String bitmapStr, String desc) {
        String netUrl = "http://203.0.113.10:7001/services/person/photos/upload";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 126);
            jsonObject.put("req_type", 1040);

            JSONObject dataObject = new JSONObject();
            UserData userData = (UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData");
            dataObject.put("user_id", userData.getUser_id());

            // The photos array always holds exactly one entry built from the three arguments.
            // bitmapStr is placed unchanged under pic_base64.
            JSONArray jsonArray = new JSONArray();
            JSONObject imageObject = new JSONObject();
            imageObject.put("catalog", catalog);
            imageObject.put("pic_base64", bitmapStr);
            imageObject.put("desc", desc);
            jsonArray.put(imageObject);

            dataObject.put("photos", jsonArray);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }

    @Override
    public void setUpDirectMessage(int user_id,int business_type, int opr_value) {
        String netUrl = "http://203.0.113.10:7001/services/mobile/setUpDirectMessage";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_uuid", "YOUR_APP_UUID");
            jsonObject.put("req_uuid", 601);
            jsonObject.put("req_type", 1053);

            JSONObject dataObject = new JSONObject();
            UserData userData = (UserData) ((AppContext) AppContext.context.getApplicationContext()).get("userData");
            // user_id in the body is always taken from the stored UserData, whatever value is
            // passed in as the user_id argument.
            dataObject.put("user_id", userData.getUser_id());
            dataObject.put("business_type", business_type);
            dataObject.put("opr_value", opr_value);

            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the complete request body at verbose level before it is posted.
        Log.v("log",jsonObject.toString());
        getNetDataByPost(netUrl, jsonObject.toString(), true);
    }
}
