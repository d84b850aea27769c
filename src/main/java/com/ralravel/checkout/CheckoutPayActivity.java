/*
 * Runs one checkout payment for the method named in the launching intent: it loads the cart from
 * the server, stores the credentials and amount it returns, and then follows either an Alipay or a
 * WeChat path. Every network or SDK call runs on its own worker thread and posts a Message to a
 * Handler built in onCreate, which continues the flow on the main thread. The Alipay path builds
 * an order string, has the server sign it, runs PayTask, then polls the server and moves on when
 * the payment's seller id matches PARTNER. The WeChat path signs a sorted parameter string, sends
 * a prepay XML, builds a PayReq from the returned prepay id, signs again and hands it to wxApi.
 * The steps share the credential fields, paymentId, outTradeNo, the nonce and the static req, so
 * each step relies on the values set by the step before it.
 */
package com.ralravel.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.checkout.CheckoutAlipaySignWS;
import com.ralravel.webservice.endpoint.checkout.CheckoutAlipaySynNoticeWS;
import com.ralravel.webservice.endpoint.checkout.CheckoutWechatPrepayWS;
import com.ralravel.webservice.endpoint.checkout.CheckoutWechatpaySignWS;
import com.ralravel.webservice.endpoint.checkout.ShowCartWS;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CheckoutPayActivity extends ActivityBase {
    /**
     * The activity itself, used for web service requests and dialogs, including from worker
     * threads.
     */
    private final Context context = this;
    /**
     * Holds the pay_by extra, which is compared against the alipay, tenpay and wechatpay string
     * resources to choose the title and the payment path.
     */
    private String payBy = "";
    private RelativeLayout backBtnBoxView;
    private TextView pageTitleView;
    /**
     * Created and shown in pay(); the handlers cancel it, so they assume pay() has already run.
     */
    public Dialog loadingDialog;
    
    /**
     * Alipay credentials filled by pay() from alipay_info; PARTNER is also compared with the
     * seller id in the poll response.
     */
    public String PARTNER = "";
    public String SELLER = "";
    public String RSA_PRIVATE = "";
    public String SIGN_TYPE = "";
    /**
     * WeChat credentials filled by pay() from wechatpay_info; WECHAT_PRIVATE_KEY is appended as
     * the trailing key= pair of both strings sent for signing.
     */
    public String WECHAT_PARTNER = "";
    public String WECHAT_PRIVATE_KEY = "";
    public String WECHAT_SIGN_TYPE = "";
    /**
     * First WeChat signature, stored by wechatpaySigned and written into the prepay XML.
     */
    private String sign = "";
    /**
     * Set once per WeChat attempt and reused in the order params and in PayReq, so the same nonce
     * appears in every signed string of that attempt.
     */
    private String WECHAT_nonceStr = "";
    
    
    /**
     * Filled from the cart bundle keys i_c and t_a; totalAmount goes into the Alipay order as is
     * and into WeChat multiplied by 100.
     */
    private String itemCount = "";
    private String totalAmount = "";
    /**
     * Replaced each time an order string is built, so the signed string and the later prepay XML
     * must come from the same call.
     */
    private String outTradeNo = "";
    /**
     * Set from alipay_info and then wechatpay_info, so when both are present the WeChat value
     * wins; it serves as the order body, the nonce suffix, the poll key and the step 3 extra.
     */
    public String paymentId = "";
    private String userIp = "";
    
    /**
     * Values of msg.what that alipayHandler switches on.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    
    /**
     * One handler per asynchronous step; all are assigned in onCreate before PullThread starts.
     */
    private Handler respHandler;
    private Handler alipayHandler;
    private Handler alipaySignHandler;
    private Handler alipayRespHandler;
    
    private Handler wechatpaySignHandler;
    private Handler wechatpaySignAgainHandler;
    private Handler wechatPrepayHandler;
    private Handler tenpayHandler;
    
    /**
     * Built by wechatpayReq and completed by wechatpaySignedAgain; being static, it is shared
     * across instances of this activity.
     */
    private static PayReq req;
    
    /**
     * With a 500 ms pause per retry, the Alipay result is polled once plus at most ten retries.
     */
    private static final int maxPayRespCheckTimes = 10;
    /**
     * Static, so they outlive one activity; onCreate resets only the Alipay counter.
     */
    private static int alipayRespCheckedTimes = 0;
    private static int tenpayRespCheckedTimes = 0;
    
    /**
     * Reacts only to the back box; any other view id is ignored.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives each new payment a full set of polling retries even though the counter is static.
        alipayRespCheckedTimes = 0;
        setContentView(R.layout.activity_checkout_pay);
        
        Intent intent = getIntent();
        if (intent != null) {
            payBy = intent.getStringExtra("pay_by");
        }
        
        // Uses the same app id that later goes into the order params and into PayReq.appId.
        wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));
        
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        
        // Receives the cart response; on success pay() continues the flow, otherwise a toast is
        // shown and no payment starts.
        respHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        pay(bundle);
                    } else {
                        Toast.makeText(CheckoutPayActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                }
            }
        };
        
        // Cancels the loading dialog before either branch; the SDK_CHECK_FLAG branch shows the
        // boolean posted by check().
        alipayHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    loadingDialog.cancel();
                    switch (msg.what) {
                        case SDK_PAY_FLAG: {
                            // 以服务端通知结果为准，轮询支付结果
                            scanAlipay();
                        }
                        break;
                        case SDK_CHECK_FLAG: {
                            Toast.makeText(CheckoutPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                        default:
                        break;
                    }
                } catch (Exception ex) {
                }
            }
        };
        
        alipaySignHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        alipaySigned(bundle);
                    } else {
                        Toast.makeText(CheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
                        loadingDialog.cancel();
                    }
                } catch (Exception ex) {
                }
            }
        };
        
        // Handles one poll result: an empty payment means the result is not confirmed yet, so it
        // retries until the counter reaches maxPayRespCheckTimes and then opens
        // CheckoutPrepayActivity.
        alipayRespHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        String payment = bundle.getString("payment");
                        
                        if (LesDealer.isNullOrEmpty(payment)) {
                            if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
                                rescanAlipay();
                            } else {
                                Toast.makeText(CheckoutPayActivity.this,
                                               getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
                                Intent checkoutPrepayActivity = new Intent(CheckoutPayActivity.this, CheckoutPrepayActivity.class);
                                startActivity(checkoutPrepayActivity);
                                CheckoutPayActivity.this.finish();
                            }
                        } else {
                            // The payment string needs at least three fields; field 1,
                            // URL-decoded, is the seller id. A shorter string throws, and the
                            // catch below counts that as a failed poll.
                            String pmts[] = payment.split(LesConst.VALUE_SP);
                            String sellerId = LesDealer.decodeUTF8(pmts[1]);
                            String paymentExtra = pmts[2];
                            // A match opens step 3 with payment_id; a mismatch shows a warning
                            // dialog whose OK button finishes the activity.
                            if (sellerId.equals(PARTNER)) {
                                
                                Bundle extras = new Bundle();
                                extras.putString("payment_id", paymentId);
                                Intent checkoutStep3Activity = new Intent(CheckoutPayActivity.this, CheckoutStep3Activity.class);
                                checkoutStep3Activity.putExtras(extras);
                                startActivity(checkoutStep3Activity);
                                CheckoutPayActivity.this.finish();
                                
                            } else {
                                new AlertDialog.Builder(context)
                                .setTitle("警告")
                                .setMessage("糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！")
                                .setPositiveButton("确定",
                                                   new DialogInterface.OnClickListener() {
                                                       public void onClick(DialogInterface dialoginterface, int i) {
                                                           CheckoutPayActivity.this.finish();
                                                       }
                                                   }
                                                   )
                                .show();
                            }
                        }
                    } else {
                        // A failed request also retries, but once the limit is reached it only
                        // shows a toast and stays on this page.
                        if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
                            rescanAlipay();
                        } else {
                            Toast.makeText(CheckoutPayActivity.this,
                                           getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions, such as a malformed payment string, count as a failed poll and
                    // follow the same retry rule.
                    if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
                        rescanAlipay();
                    } else {
                        Toast.makeText(CheckoutPayActivity.this,
                                       getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        
        // First WeChat signature: success passes the bundle to wechatpaySigned, failure shows a
        // toast and cancels the dialog.
        wechatpaySignHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        wechatpaySigned(bundle);
                    } else {
                        Toast.makeText(CheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
                        loadingDialog.cancel();
                    }
                } catch (Exception ex) {
                }
            }
        };
        
        // Second WeChat signature, over the PayReq fields; success sends the request through
        // wxApi.
        wechatpaySignAgainHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        wechatpaySignedAgain(bundle);
                    } else {
                        Toast.makeText(CheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
                        loadingDialog.cancel();
                    }
                } catch (Exception ex) {
                }
            }
        };
        
        // Prepay response: success builds PayReq from prepay_id in wechatpayReq.
        wechatPrepayHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        wechatpayReq(bundle);
                    } else {
                        Toast.makeText(CheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
                        loadingDialog.cancel();
                    }
                } catch (Exception ex) {
                }
            }
        };
        
        // Cancels the dialog; a success result triggers no further step.
        tenpayHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    loadingDialog.cancel();
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        
                    } else {
                        Toast.makeText(CheckoutPayActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                }
            }
        };
        
        /**
         初始化
         */
        if (payBy.equals(getResources().getString(R.string.alipay))) {
            pageTitleView.setText(getString(R.string.alipay_text));
        } else if (payBy.equals(getResources().getString(R.string.tenpay))) {
            pageTitleView.setText(getString(R.string.tenpay_text));
        } else if (payBy.equals(getResources().getString(R.string.wechatpay))) {
            pageTitleView.setText(getString(R.string.wechatpay_text));
        }
        
        
        // Started after all handlers are assigned, because the thread posts to respHandler.
        new PullThread().start();
    }
    
    /**
     * Posts the message even when pullData fails, so respHandler always gets a reply and decides
     * by msg.what.
     */
    class PullThread extends Thread {
        public void run() {
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }
    
    /**
     * Runs on PullThread; MsgWrapper.wrap turns the raw response into the message's what and data
     * bundle.
     */
    private void pullData(Message msg) {
        try {
            ShowCartWS showCartWS = new ShowCartWS();
            String res = showCartWS.request(context);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     轮询支付宝支付结果
     */
    private void scanAlipay() {
        new Thread() {
            public void run() {
                CheckoutAlipaySynNoticeWS checkoutAlipaySynNoticeWS = new CheckoutAlipaySynNoticeWS();
                String res = checkoutAlipaySynNoticeWS.request(context, paymentId);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                alipayRespHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Called from alipayRespHandler, so the 500 ms sleep runs on the main thread. The counter
     * rises after each poll starts: at 9 one more poll runs, the counter becomes 10, and the next
     * failure stops retrying.
     */
    private void rescanAlipay() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        scanAlipay();
        alipayRespCheckedTimes++;
    }
    
    /**
     * Reads the cart bundle, stores credentials, shows the loading dialog and dispatches on payBy;
     * for tenpay the dialog is cancelled at once and nothing else happens.
     */
    private void pay(Bundle bundle) {
        itemCount = bundle.getString("i_c");
        totalAmount = bundle.getString("t_a");
        
        /* From server */
        String alipayInfo = bundle.getString("alipay_info");
        if (!LesDealer.isNullOrEmpty(alipayInfo)) {
            // Expects five fields: partner, seller and private key are URL-decoded, while sign
            // type and payment id are used raw.
            String ai[] = alipayInfo.split(LesConst.VALUE_SP);
            PARTNER = LesDealer.decodeUTF8(ai[0]);
            SELLER = LesDealer.decodeUTF8(ai[1]);
            RSA_PRIVATE = LesDealer.decodeUTF8(ai[2]);
            SIGN_TYPE = ai[3];
            paymentId = ai[4];
        }
        
        String wechatpayInfo = bundle.getString("wechatpay_info");
        if (!LesDealer.isNullOrEmpty(wechatpayInfo)) {
            // Expects four raw fields: merchant id, key, sign type and payment id.
            String awi[] = wechatpayInfo.split(LesConst.VALUE_SP);
            WECHAT_PARTNER = awi[0];
            WECHAT_PRIVATE_KEY = awi[1];
            WECHAT_SIGN_TYPE = awi[2];
            paymentId = awi[3];
        }
        
        userIp = bundle.getString("user_ip");
        // Shown before dispatch and cancelled by whichever later step ends the flow or fails.
        loadingDialog = createLoadingDialog(context, LesConst.PAYING);
        loadingDialog.show();
        if (payBy.equals(getResources().getString(R.string.alipay))) {
            alipay();
        } else if (payBy.equals(getResources().getString(R.string.wechatpay))) {
            wechatpay();
        } else if (payBy.equals(getResources().getString(R.string.tenpay))) {
            loadingDialog.cancel();
        }
    }
    
    /**
     call alipay sdk pay. 调用SDK支付
     */
    private void alipay() {
        if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE) || TextUtils.isEmpty(SELLER)) {
            loadingDialog.cancel();
            new AlertDialog.Builder(this)
            .setTitle("警告")
            .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
            .setPositiveButton("确定",
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialoginterface, int i) {
                                       CheckoutPayActivity.this.finish();
                                   }
                               }
                               )
            .show();
            return;
        }
        
        String orderInfo = getAlipayOrderInfo();
        
        alipaySign(orderInfo);
    }
    
    /**
     * Sends the unsigned order string to the server and posts the wrapped response to
     * alipaySignHandler.
     */
    private void alipaySign(String orderInfo) {
        new Thread() {
            public void run() {
                CheckoutAlipaySignWS checkoutAlipaySignWS = new CheckoutAlipaySignWS();
                String res = checkoutAlipaySignWS.request(context, orderInfo);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                alipaySignHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Uses the order_info and sign returned by the server, not the locally built string; both must
     * be non-empty.
     */
    private void alipaySigned(Bundle bundle) {
        String orderInfo = bundle.getString("order_info");
        String sign = bundle.getString("sign");
        
        if (LesDealer.isNullOrEmpty(orderInfo) || LesDealer.isNullOrEmpty(sign)) {
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
            return;
        }
        
        try {
            // URL-encodes the signature so characters such as +, / and = become %2B, %2F and %3D
            // inside the quoted value.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Produces orderInfo&sign="<encoded>"&sign_type="<SIGN_TYPE>", with the sign type added
        // last by getSignType.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
        + getSignType();
        
        // PayTask.pay blocks until the user leaves the payment screen, so it runs here; the
        // returned string is posted with SDK_PAY_FLAG, and alipayHandler then polls the server
        // instead of reading it.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CheckoutPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                alipayHandler.sendMessage(msg);
            }
        };
        
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    /**
     * check whether the device has authentication alipay account.
     * 查询终端设备是否存在支付宝认证账户
     */
    private void check() {
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(CheckoutPayActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                alipayHandler.sendMessage(msg);
            }
        };
        
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }
    
    /**
     * Sends the key-suffixed WeChat parameter string to the server and posts the reply to
     * wechatpaySignHandler.
     */
    private void wechatpaySign(String orderInfo) {
        new Thread() {
            public void run() {
                CheckoutWechatpaySignWS checkoutWechatpaySignWS = new CheckoutWechatpaySignWS();
                String res = checkoutWechatpaySignWS.request(context, orderInfo);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                wechatpaySignHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Stores the signature in the field and rebuilds the params for the XML. This works only
     * because outTradeNo and the nonce are unchanged since getWechatpaySignInfo.
     */
    private void wechatpaySigned(Bundle bundle) {
        String orderInfo = bundle.getString("order_info");
        sign = bundle.getString("sign");
        
        if (LesDealer.isNullOrEmpty(orderInfo) || LesDealer.isNullOrEmpty(sign)) {
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
            return;
        }
        
        String prepayOrderInfo = getWechatPrepayOrderInfo(sign);
        wechatPrepay(prepayOrderInfo);
    }
    
    /**
     * Sends the prepay XML and posts the reply, which should hold prepay_id, to
     * wechatPrepayHandler.
     */
    private void wechatPrepay(String prepayOrderInfo) {
        new Thread() {
            public void run() {
                CheckoutWechatPrepayWS checkoutWechatPrepayWS = new CheckoutWechatPrepayWS();
                String res = checkoutWechatPrepayWS.request(context, prepayOrderInfo);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                wechatPrepayHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Same request as wechatpaySign, but the reply goes to wechatpaySignAgainHandler so the flow
     * moves to the PayReq step.
     */
    private void wechatpaySignAgain(String orderInfo) {
        new Thread() {
            public void run() {
                CheckoutWechatpaySignWS checkoutWechatpaySignWS = new CheckoutWechatpaySignWS();
                String res = checkoutWechatpaySignWS.request(context, orderInfo);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                wechatpaySignAgainHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Puts the server's second signature on the static req, records the partner id, payment id and
     * source "product" in AppConst.wechatPayState, then sends req through wxApi.
     */
    private void wechatpaySignedAgain(Bundle bundle) {
        String orderInfo = bundle.getString("order_info");
        String resign = bundle.getString("sign");
        
        if (LesDealer.isNullOrEmpty(orderInfo) || LesDealer.isNullOrEmpty(resign)) {
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
            return;
        }
        
        req.sign = resign;
        
        AppConst.wechatPayState.setPartnerId(WECHAT_PARTNER);
        AppConst.wechatPayState.setPaymentId(paymentId);
        AppConst.wechatPayState.setSource("product");
        
        wxApi.sendReq(req);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }
    
    /**
     * Builds key="value" pairs joined by &, for example
     * partner="P"&seller_id="S"&out_trade_no="..."; it creates a new outTradeNo each call and uses
     * paymentId as the body.
     */
    private String getAlipayOrderInfo() {
        outTradeNo = getOutTradeNo();
        String subject = getResources().getString(R.string.app_name) + "Android订单" + outTradeNo;
        String payNote = paymentId;
        
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
        
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        
        // 商品详情
        orderInfo += "&body=" + "\"" + payNote + "\"";
        
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + totalAmount + "\"";
        
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + LesConst.WEBSITE_ROOT + "pntarws/ws/_alipay_asyn_notice" + "\"";
        
        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        
        // 未付款交易的超时时间，30分钟
        orderInfo += "&it_b_pay=\"30m\"";
        
        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"" + LesConst.WEBSITE_ROOT + "pntarws/ws/_alipay_syn_notice" + "\"";
        
        return orderInfo;
    }
    
    /**
     * Creates a new outTradeNo and nonce, then joins the TreeMap in key order: appid, body,
     * mch_id, nonce_str, notify_url, out_trade_no, spbill_create_ip, total_fee, trade_type,
     * followed by key=WECHAT_PRIVATE_KEY; empty values are kept.
     */
    private String getWechatpaySignInfo() {
        outTradeNo = getOutTradeNo();
        
        // Five characters from LesDealer.getRadomTextShort, then a dash and paymentId.
        WECHAT_nonceStr = LesDealer.getRadomTextShort(5) + "-" + paymentId;
        
        TreeMap<String, String> treeMap = getWechatOrderParams();
        
        //用 StringBuilder 类型 生成排序好的 字符串
        StringBuilder sb = new StringBuilder();
        for (String key : treeMap.keySet()) {
            sb.append(key)
            .append("=")
            .append(treeMap.get(key))
            .append("&");
        }
        sb.append("key=" + WECHAT_PRIVATE_KEY);
        return sb.toString();
    }
    
    /**
     * Reads only the current fields and generates nothing, so repeated calls return the same map
     * until outTradeNo or the nonce change.
     */
    private TreeMap getWechatOrderParams() {
        String payNote = paymentId;
        
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("appid", AppConst.KVS.get(AppConst.WEIXIN_AK));
        treeMap.put("mch_id", WECHAT_PARTNER);
        
        treeMap.put("nonce_str", WECHAT_nonceStr);
        
        // 商品详情
        treeMap.put("body",
                    payNote);
        treeMap.put("out_trade_no", outTradeNo);
        
        
        // 金额单位:分
        treeMap.put("total_fee", String.valueOf(Math.round(LesDealer.toDoubleValue(totalAmount) * 100)));
        treeMap.put("spbill_create_ip", userIp);
        
        treeMap
        .put("trade_type", "APP");
        treeMap
        .put("notify_url", "http://www.shop.example/pntarws/ws/_wechatpay_asyn_notice");
        return treeMap;
    }
    
    /**
     * Adds sign to the params, so in key order it falls between out_trade_no and spbill_create_ip.
     * Only body and sign are wrapped in CDATA, for example <body><![CDATA[id]]></body>; every
     * other value is written raw.
     */
    private String getWechatPrepayOrderInfo(String sign) {
        StringBuffer prepayOrderInfo = new StringBuffer();
        TreeMap<String, String> treeMap = getWechatOrderParams();
        treeMap.put("sign", sign);
        prepayOrderInfo.append("<xml>\n");
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if ("body".equals(entry.getKey()) || "sign".equals(entry.getKey())) {
                prepayOrderInfo.append("<" + entry.getKey() + "><![CDATA[").append(entry.getValue()).append("]]></" + entry
                                                                               .getKey() + ">\n");
            } else {
                prepayOrderInfo.append("<" + entry.getKey() + ">").append(entry.getValue()).append("</" + entry.getKey() +
                                                                                                  ">\n");
            }
        }
        prepayOrderInfo.append("</xml>");
        return prepayOrderInfo.toString();
    }
    
    /**
     * get the out_trade_no for an order. 获取外部订单号
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale
                                                       .getDefault());
        Date date = new Date();
        String key = format.format(date);
        
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }
    
    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        return "sign_type=\"" + SIGN_TYPE + "\"";
    }
    
    /**
     * Entry point of the WeChat path; signing, prepay, PayReq and the second signing follow
     * through the handlers.
     */
    public void wechatpay() {
        String orderInfo = getWechatpaySignInfo();
        wechatpaySign(orderInfo);
    }
    
    /**
     * Sorts appid, noncestr, package, partnerid, prepayid and timestamp, skips null or empty
     * values, then appends key=WECHAT_PRIVATE_KEY. The result has the same shape as the first
     * signing string but covers the PayReq fields.
     */
    private String getWechatPayStr(PayReq req) {
        SortedMap<Object,Object> treeMap = new TreeMap<Object,Object>();
        treeMap.put("appid", req.appId);
        treeMap.put("partnerid", req.partnerId);
        treeMap.put("prepayid", req.prepayId);
        treeMap.put("package", req.packageValue);
        treeMap.put("noncestr", req.nonceStr);
        treeMap.put("timestamp", req.timeStamp);
        
        StringBuffer sb = new StringBuffer();
        Set es = treeMap.entrySet();  //所有参与传参的参数按照accsii排序（升序）
        Iterator it = es.iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String k = (String)entry.getKey();
            Object v = entry.getValue();
            if(null != v && !"".equals(v)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + WECHAT_PRIVATE_KEY);
        
        return sb.toString();
    }
    
    /**
     * Without prepay_id it shows a toast, cancels the dialog and calls back(); otherwise it fills
     * a new PayReq and sends its field string for the second signature.
     */
    private void wechatpayReq(Bundle bundle) {
        String prepayId = bundle.getString("prepay_id");
        
        if (LesDealer.isNullOrEmpty(prepayId)) {
            Toast.makeText(this, "微信支付签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
            back();
            return;
        }
        
        req = new PayReq();
        req.appId = AppConst.KVS.get(AppConst.WEIXIN_AK);
        req.partnerId = WECHAT_PARTNER;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // Must be the nonce already used in the prepay order, which wechatpay set earlier in this
        // flow.
        req.nonceStr = WECHAT_nonceStr;
        req.timeStamp = System.currentTimeMillis() / 1000 + "";//秒
        
        String payStr = getWechatPayStr(req);
        wechatpaySignAgain(payStr);
    }
}
