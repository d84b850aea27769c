/*
 * Runs the payment step of a group-buy order. It fetches payment configuration from the backend,
 * then drives either an Alipay or a WeChat payment through a chain of background requests and
 * Handler callbacks. Each network call runs on its own thread, wraps the reply into a Message with
 * MsgWrapper, and posts it to a dedicated Handler whose success branch calls the next step, so the
 * steps run strictly one after another. The merchant fields, paymentId, totalAmount, the nonce and
 * the trade number are shared state: earlier steps set them and later steps read them. An Alipay
 * payment is confirmed by polling the backend's sync-notice record and checking the seller id
 * before the result screen opens, while WeChat ends by handing a twice-signed PayReq to the WeChat
 * client.
 */
package com.ralravel.product.groupbuy;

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
import com.ralravel.webservice.endpoint.checkout.ShowPayInfoWS;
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

/**
 * 拼团订单支付视图
 */
public class GroupBuyCheckoutPayActivity extends ActivityBase {
	
	/**
	 * Held so the anonymous threads, handlers and dialogs can pass the activity as a Context
	 * without qualifying this.
	 */
	private final Context context = this;
	
	/** 支付平台 */
	private String payBy = "";

	/**
	 * Message.what values that alipayHandler switches on: a finished PayTask.pay call versus a
	 * finished account check from check().
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Created and shown in pay() and cancelled at each end or failure point of the payment chain;
	 * the handlers that cancel it rely on pay() having run first.
	 */
	public Dialog loadingDialog;

	/**
	 * Alipay merchant settings, filled by pay() from alipay_info. alipay() refuses to proceed
	 * while PARTNER, SELLER or RSA_PRIVATE is empty, and the payment check compares the returned
	 * seller id against PARTNER.
	 */
	public String PARTNER = "";
	public String SELLER = "";
	public String RSA_PRIVATE = "";
	public String SIGN_TYPE = "";
	/**
	 * WeChat merchant settings from wechatpay_info; WECHAT_PRIVATE_KEY is appended as the trailing
	 * key= entry of both strings sent for signing.
	 */
	public String WECHAT_PARTNER = "";
	public String WECHAT_PRIVATE_KEY = "";
	public String WECHAT_SIGN_TYPE = "";

	/**
	 * Static, so the count survives across instances; onCreate resets it to zero before a new
	 * payment starts polling.
	 */
	private static int alipayRespCheckedTimes = 0; // 支付宝响应返回检查次数
	private static int tenpayRespCheckedTimes = 0; // 财付通响应返回检查次数
	/**
	 * The first query is not counted, so polling stops after ten rescans, which is eleven
	 * sync-notice requests in total.
	 */
	private static final int maxPayRespCheckTimes = 10; // 最多支付回调访问次数
	
	private String sign = "";
	/**
	 * Built in wechatpayReq and completed with its signature in wechatpaySignedAgain before it is
	 * sent to the WeChat client.
	 */
	private static PayReq req;		// 微信支付请求参数
	/**
	 * Chosen once in getWechatpaySignInfo and reused by the prepay XML and the PayReq, so all
	 * three carry the same nonce.
	 */
	private String WECHAT_nonceStr = "";
	
	/**
	 * Both values are taken from groupBuyEditState in pay(); totalAmount is placed as-is in the
	 * Alipay order and scaled by 100 for WeChat.
	 */
	private String itemCount = "";
	private String totalAmount = "";
    /**
     * outTradeNo is regenerated each time an order string is built. paymentId is sent as the order
     * body and used as the key for the sync-notice query. userIp comes from the user_ip field of
     * the configuration reply.
     */
    private String outTradeNo = "";
    public String paymentId = "";
    private String userIp = "";

	private TextView pageTitleView;

	private RelativeLayout backBtnBoxView;

	/**
	 * One handler per asynchronous step. Each receives a Message filled by MsgWrapper.wrap, treats
	 * what == LesConst.YES as success and reads its fields from the data bundle.
	 */
	private Handler respHandler;
	private Handler alipayHandler;
	private Handler alipaySignHandler;
	private Handler alipayRespHandler;
	private Handler tenpayHandler;
	private Handler wechatpaySignHandler;
	private Handler wechatpaySignAgainHandler;
	private Handler wechatPrepayHandler;

    private View.OnClickListener activityListener = new View.OnClickListener() { // 监听页面按钮点击事件
        public void onClick(View v)
        {
            // Only backBtnBox is registered with this listener.
            if (R.id.backBtnBox == v.getId())
            {
                back();
            }
        }
    };


    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reset here because the counter is static and would otherwise carry over from an earlier
        // payment screen.
        alipayRespCheckedTimes = 0;
        this.setContentView(R.layout.activity_checkout_pay);
        
        Intent intent = getIntent();
        if (intent != null)
        {
            payBy = intent.getStringExtra("pay_by");
        }
        
		// wxApi is used at the end of the WeChat flow to send the signed PayReq.
		wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        pageTitleView = (TextView) findViewById(R.id.pageTitle);

        // Receives the ShowPayInfoWS result from PullThread; on success pay() parses the
        // configuration and starts the chosen platform's flow.
        respHandler = new MessageHandler()	// create handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                	int res = msg.what;
                	Bundle bundle = msg.getData();
                	if (res == LesConst.YES)
                	{
                	    pay(bundle);
                	}
                	else
    				{
    					Toast.makeText(GroupBuyCheckoutPayActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
    				}
                }
                catch (Exception e)
                {
                	// to do nothing.
                }
            }
        };
        
        // Receives the results of the Alipay SDK calls; the dialog is cancelled before the switch,
        // so it closes whatever the result is.
        alipayHandler = new MessageHandler()	// create handler
		{
		    @Override
		    public void handleMessage(Message msg)
		    {
		        try
		        {
		            loadingDialog.cancel();
		            switch (msg.what)
		            {
		                case SDK_PAY_FLAG:
		                {
		                    // 支付结果通过查询后台同步通知来确认
		                    scanAlipay();
		                    break;
		                }
		                case SDK_CHECK_FLAG:
		                {
		                    Toast.makeText(GroupBuyCheckoutPayActivity.this,
		                            "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
		                    break;
		                }
		                default:
		                    break;
		            }
		        }
		        catch (Exception e)
		        {
		            // to do nothing.
		        }
		    }
		};

        // Second Alipay step: the backend returns the order string and its signature, which
        // alipaySigned turns into the SDK call.
        alipaySignHandler = new MessageHandler()	// create handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                	int res = msg.what;
                	Bundle bundle = msg.getData();
                	if (res == LesConst.YES)
                	{
                	    alipaySigned(bundle);
                	}
                	else
    				{
                	    Toast.makeText(GroupBuyCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
                	    loadingDialog.cancel();
    				}
                }
                catch (Exception e)
                {
                	// to do nothing.
                }
            }
        };
        
        // Handles each sync-notice poll. An empty payment field means the backend has not recorded
        // the callback yet, so it retries until the counter reaches maxPayRespCheckTimes, then
        // gives up and opens GroupBuyCheckoutPrepayActivity. A failed request or any exception
        // also retries, but once the retries are used up it only shows a toast.
        alipayRespHandler = new MessageHandler()	// create handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    int res = msg.what;
                    Bundle bundle = msg.getData();

                    if (res == LesConst.YES)
                    {
                        String payment = bundle.getString("payment");
                        if (LesDealer.isNullOrEmpty(payment)) {
                            // 支付宝回调还没有回来，需要再检查
                            if(alipayRespCheckedTimes < maxPayRespCheckTimes)
                            {
                                rescanAlipay();
                            }
                            else
                            {
                                Toast.makeText(GroupBuyCheckoutPayActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
                                Intent checkoutPrepayActivity = new Intent(GroupBuyCheckoutPayActivity.this, GroupBuyCheckoutPrepayActivity.class);
                                startActivity(checkoutPrepayActivity);
                                finish();
                            }
                        }
                        else {
                            // Index 1 of the split record holds the seller id, which is decoded
                            // before the comparison, and index 2 holds the payment part.
                            String[] paymentArr = payment.split(LesConst.VALUE_SP); // 切割出返回数据

                            // seller_id
                            String sellerId = LesDealer.decodeUTF8(paymentArr[1]);
                            String paymentPart = paymentArr[2];

                            // 校验收款方
                            if (!sellerId.equals(PARTNER))
                            {
                                // A mismatch with the PARTNER loaded for this payment shows a
                                // warning and closes the screen instead of showing success.
                                new AlertDialog.Builder(context)
                                        .setTitle("警告")
                                        .setMessage("糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                finish();
                                            }
                                        }).show();
                            }
                            else
                            {
                                // 生成成功界面
               				    Bundle extras = new Bundle();
           				    	// Passes paymentId so GroupBuyCheckoutActivity can identify the
           				    	// completed payment; finish() removes this screen from the back
           				    	// stack.
           				    	extras.putString("payment_id", paymentId);
                                Intent groupBuyCheckoutActivity = new Intent(GroupBuyCheckoutPayActivity.this, GroupBuyCheckoutActivity.class);
                                groupBuyCheckoutActivity.putExtras(extras);
				                startActivity(groupBuyCheckoutActivity);
				                finish();
                            }
                        }
                    }
                    else
                    {
                        if(alipayRespCheckedTimes < maxPayRespCheckTimes)
                        {
                            rescanAlipay();
                        }
                        else
                        {
                            Toast.makeText(GroupBuyCheckoutPayActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    if(alipayRespCheckedTimes < maxPayRespCheckTimes)
                    {
                        rescanAlipay();
                    }
                    else
                    {
                        Toast.makeText(GroupBuyCheckoutPayActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // Second WeChat step: the backend signs the sorted parameter string from
        // getWechatpaySignInfo, and wechatpaySigned then builds the prepay XML.
        wechatpaySignHandler = new MessageHandler()	// create handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                	int res = msg.what;
                	Bundle bundle = msg.getData();
                	if (res == LesConst.YES)
                	{
                	    wechatpaySigned(bundle);
                	}
                	else
    				{
                	    Toast.makeText(GroupBuyCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
                	    loadingDialog.cancel();
    				}
                }
                catch (Exception e)
                {
                	// to do nothing.
                }
            }
        };

        // Final WeChat step: the backend's signature over the PayReq fields is placed on req
        // before it is sent.
        wechatpaySignAgainHandler = new MessageHandler()	// create handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                	int res = msg.what;
                	Bundle bundle = msg.getData();
                	if (res == LesConst.YES)
                	{
                	    wechatpaySignedAgain(bundle);
                	}
                	else
    				{
                	    Toast.makeText(GroupBuyCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
                	    loadingDialog.cancel();
    				}
                }
                catch (Exception e)
                {
                	// to do nothing.
                }
            }
        };

        // Receives the prepay result; wechatpayReq needs its prepay_id to build the client
        // request.
        wechatPrepayHandler = new MessageHandler()	// create handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                	int res = msg.what;
                	Bundle bundle = msg.getData();
                	if (res == LesConst.YES)
                	{
                	    wechatpayReq(bundle);
                	}
                	else
    				{
                	    Toast.makeText(GroupBuyCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
                	    loadingDialog.cancel();
    				}
                }
                catch (Exception e)
                {
                	// to do nothing.
                }
            }
        };

        // Cancels the dialog and shows a toast on failure; success needs no further step.
        tenpayHandler = new MessageHandler()	// create handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    loadingDialog.cancel();

                	int res = msg.what;
                	Bundle bundle = msg.getData();
                	if (res != LesConst.YES)
                	{
                        Toast.makeText(GroupBuyCheckoutPayActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
    				}
                }
                catch (Exception e)
                {
                	// to do nothing.
                }
            }
        };
        
        
		// 按支付平台设置标题，并从后台取回支付配置信息
       if (payBy.equals(getResources().getString(R.string.alipay))) {
    	   pageTitleView.setText(getString(R.string.alipay_text));
       }
       else if (payBy.equals(getResources().getString(R.string.tenpay))) {
    	   pageTitleView.setText(getString(R.string.tenpay_text));
       }
       else if (payBy.equals(getResources().getString(R.string.wechatpay))) {
    	   pageTitleView.setText(getString(R.string.wechatpay_text));
       }

       // Starts the chain: the configuration fetch runs off the UI thread and reports to
       // respHandler.
       new PullThread().start();
    }


    /**
     * Runs on PullThread. On an exception the stack trace is printed and msg is left as it was,
     * and PullThread still sends it to respHandler.
     */
    private void pullData(Message msg)
    {
        try
        {
            ShowPayInfoWS showPayInfoWS = new ShowPayInfoWS();
            String res = showPayInfoWS.request(context);
            MsgWrapper.wrap(res, msg);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Queries the backend's Alipay sync-notice record for paymentId on a new thread and posts the
     * wrapped reply to alipayRespHandler.
     */
    private void scanAlipay()
    {
        new Thread()
        {
            public void run()
            {
                CheckoutAlipaySynNoticeWS checkoutAlipaySynNoticeWS = new CheckoutAlipaySynNoticeWS();
                String res = checkoutAlipaySynNoticeWS.request(context, paymentId);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                alipayRespHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Sleeps 500 ms on the thread handling the poll reply before the next query, then counts the
     * attempt. The first query, started from alipayHandler, goes through scanAlipay directly and
     * is not counted.
     */
    private void rescanAlipay()
    {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        scanAlipay();
        alipayRespCheckedTimes++;
    }

    /**
     * 负责解析参数 并进行调用支付和签名
     * @param bundle
     */
    public void pay(Bundle bundle)
    {
        // Quantity and amount come from the current group-buy edit state, not from the backend
        // reply.
        itemCount = groupBuyEditState.getGroupBuyNums()+"";
        totalAmount = LesDealer.calculate2(groupBuyEditState.getGroupBuyTotalAmount());

        String alipayInfo = bundle.getString("alipay_info");
        if (!LesDealer.isNullOrEmpty(alipayInfo))
        {
            // alipay_info fields by position: partner, seller, RSA key (these three are decoded),
            // sign type and payment id.
            String[] alipayInfoArr = alipayInfo.split(LesConst.VALUE_SP); // 切割出返回数据

            PARTNER = LesDealer.decodeUTF8(alipayInfoArr[0]);
            SELLER = LesDealer.decodeUTF8(alipayInfoArr[1]);
            RSA_PRIVATE = LesDealer.decodeUTF8(alipayInfoArr[2]);
            SIGN_TYPE = alipayInfoArr[3];
            paymentId = alipayInfoArr[4];
        }

        String wechatpayInfo = bundle.getString("wechatpay_info");
        if (!LesDealer.isNullOrEmpty(wechatpayInfo))
        {
            // wechatpay_info fields: partner, key, sign type and payment id. When both infos are
            // present, this paymentId overwrites the Alipay one.
            String[] wechatpayInfoArr = wechatpayInfo.split(LesConst.VALUE_SP); // 切割出返回数据

            WECHAT_PARTNER = wechatpayInfoArr[0];
            WECHAT_PRIVATE_KEY = wechatpayInfoArr[1];
            WECHAT_SIGN_TYPE = wechatpayInfoArr[2];
            paymentId = wechatpayInfoArr[3];
        }
        
        userIp = bundle.getString("user_ip");
        
        // The dialog must exist before alipay() or wechatpay() runs, since their failure paths
        // cancel it; for tenpay it is cancelled at once and no payment starts.
        loadingDialog = createLoadingDialog(context, LesConst.PAYING);
        loadingDialog.show();
        if (payBy.equals(getResources().getString(R.string.alipay))) {
      	   alipay();
        }
        else if (payBy.equals(getResources().getString(R.string.wechatpay))) {
	      	wechatpay();
	    }
	    else if (payBy.equals(getResources().getString(R.string.tenpay))) {
	    	loadingDialog.cancel();
	    }
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     * 
     */
    public void alipay()
    {
        // All three settings must be present; otherwise a dialog names the missing configuration
        // and closes the screen when confirmed.
        if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
                || TextUtils.isEmpty(SELLER))
        {
            loadingDialog.cancel();
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialoginterface, int i)
                        {
                            finish();
                        }
                    }).show();
            return;
        }
        // Builds the unsigned order string; signing is delegated to CheckoutAlipaySignWS, so
        // RSA_PRIVATE is only checked here for presence.
        String orderInfo = getAlipayOrderInfo();
        // 后台通信 签名成功之后，拿到签名后的字符串进行支付
        alipaySign(orderInfo);
    }
    
    /**
     * Sends orderInfo to the backend signing service off the UI thread and posts the reply to
     * alipaySignHandler.
     */
    private void alipaySign(final String orderInfo)
    {
        new Thread()
        {
            public void run()
            {
                CheckoutAlipaySignWS checkoutAlipaySignWS = new CheckoutAlipaySignWS();
                String res = checkoutAlipaySignWS.request(context, orderInfo);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                alipaySignHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 支付宝签名完成开始调用sdk
     * @param bundle 签名完成后的 orderInfo 和 sign
     */
    public void alipaySigned(Bundle bundle){
        String orderInfo = bundle.getString("order_info");
        String sign = bundle.getString("sign");
        if (!LesDealer.isNullOrEmpty(orderInfo) && !LesDealer.isNullOrEmpty(sign)){

            try {
                // The signature is URL-encoded before it is quoted into payInfo; UTF-8 is always
                // supported, so the catch is not expected to run.
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // payInfo has the form orderInfo&sign="<encoded sign>"&sign_type="<SIGN_TYPE>".
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                    + getSignType();

            // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and
            // reports through alipayHandler with SDK_PAY_FLAG.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(GroupBuyCheckoutPayActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    alipayHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }else {
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
        }
    }

    /**
     * Asks the Alipay SDK on a background thread whether an account exists and posts the boolean
     * to alipayHandler under SDK_CHECK_FLAG, which shows it in a toast.
     */
    public void check()
    {
        Runnable checkRunnable = new Runnable()
        {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(GroupBuyCheckoutPayActivity.this);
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
     * Sends the key=value string to the signing service; the reply goes to wechatpaySignHandler.
     */
    private void wechatpaySign(final String orderInfo)
    {
        new Thread()
        {
            public void run()
            {
                CheckoutWechatpaySignWS checkoutWechatpaySignWS = new CheckoutWechatpaySignWS();
                String res = checkoutWechatpaySignWS.request(context, orderInfo);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                wechatpaySignHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 微信签名完成
     * @param bundle 签名完成后的 orderInfo 和 sign
     */
    private void wechatpaySigned(Bundle bundle){
        String orderInfo = bundle.getString("order_info");
        // The sign is stored in the field before it is passed into the prepay XML built next.
        sign = bundle.getString("sign");
        if (!LesDealer.isNullOrEmpty(orderInfo) && !LesDealer.isNullOrEmpty(sign)) {
            final String prepayOrderInfo = getWechatPrepayOrderInfo(sign);
            wechatPrepay(prepayOrderInfo);
        }else {
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
        }
    }

    /**
     * 微信预支付
     * @param prepayOrderInfo
     */
    private void wechatPrepay(final String prepayOrderInfo)
    {
        // Posts the prepay XML to the backend and delivers the reply, expected to carry prepay_id,
        // to wechatPrepayHandler.
        new Thread()
        {
            public void run()
            {
                CheckoutWechatPrepayWS checkoutWechatPrepayWS = new CheckoutWechatPrepayWS();
                String res = checkoutWechatPrepayWS.request(context, prepayOrderInfo);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                wechatPrepayHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Uses the same signing endpoint as wechatpaySign but reports to wechatpaySignAgainHandler, so
     * the reply completes the PayReq rather than the prepay order.
     */
    private void wechatpaySignAgain(final String orderInfo)
    {
        new Thread()
        {
            public void run()
            {
                CheckoutWechatpaySignWS checkoutWechatpaySignWS = new CheckoutWechatpaySignWS();
                String res = checkoutWechatpaySignWS.request(context, orderInfo);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                wechatpaySignAgainHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * 重签
     * @param bundle 签名完成后的 orderInfo 和 sign
     */
    private void wechatpaySignedAgain(Bundle bundle){
        String orderInfo = bundle.getString("order_info");
        String resign = bundle.getString("sign");
        if (!LesDealer.isNullOrEmpty(orderInfo) && !LesDealer.isNullOrEmpty(resign)){

            // Only the signature is filled in here; the other fields of req were set in
            // wechatpayReq and must not change after being signed.
            req.sign = resign;

            // Stores the partner, paymentId and the groupbuy source in the app-wide
            // AppConst.wechatPayState before the request is sent.
            AppConst.wechatPayState.setPartnerId(WECHAT_PARTNER);
            AppConst.wechatPayState.setPaymentId(paymentId);
            AppConst.wechatPayState.setSource("groupbuy");
            wxApi.sendReq(req);
            
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.cancel();
            }
        }else {
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
        }
    }

    /**
     * Builds the Alipay order string as &-joined key="value" pairs, starting with partner and
     * seller, and regenerates outTradeNo on each call.
     */
    private String getAlipayOrderInfo()
    {

        outTradeNo = getOutTradeNo();

        String subject = getResources().getString(R.string.app_name) + "Android客户端"
                + "拼团新订单" + outTradeNo;
        String payNote = paymentId;		// 标准数据库主键ID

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
        // 服务器异步通知页面路径（异步通知）
        orderInfo += "&notify_url=" + "\"" + LesConst.WEBSITE_ROOT + "pntarws/ws/_alipay_asyn_notice" + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间 30分钟
        orderInfo += "&it_b_pay=\"30m\"";
        // 服务器同步返回页面
        orderInfo += "&return_url=\"" + LesConst.WEBSITE_ROOT + "pntarws/ws/_alipay_syn_notice" + "\"";

        return orderInfo;
    }
    
    /**
     * Builds the string the backend signs for WeChat: parameters in ascending key order joined as
     * key=value&, then key=WECHAT_PRIVATE_KEY. The resulting order is appid, body, mch_id,
     * nonce_str, notify_url, out_trade_no, spbill_create_ip, total_fee, trade_type, key.
     */
    private String getWechatpaySignInfo()
    {

        // The outTradeNo and nonce set here are read again by getWechatOrderParams when the prepay
        // XML is built, so they must stay unchanged until then.
        outTradeNo = getOutTradeNo();

        // 随机串后追加支付ID
        WECHAT_nonceStr = LesDealer.getRadomTextShort(5) + "-" + paymentId;

        TreeMap<String, String> treeMap = getWechatOrderParams();

        // 使全部参数转化为字符串形式
        StringBuilder sb = new StringBuilder();
        // TreeMap iterates its keys in ascending order, which fixes the parameter order of the
        // signed string.
        for (String key : treeMap.keySet()) {
            sb.append(key).append("=")
                    .append(treeMap.get(key)).append("&");
        }
        sb.append("key=" + WECHAT_PRIVATE_KEY);
        String signType = sb.toString();

        return signType;
    }


    /**
     * 微信签名使用的参数，将发送给微信生成支付请求
     * @return
     */
    private TreeMap getWechatOrderParams(){

        // Reads the current field values on each call. getWechatpaySignInfo and
        // getWechatPrepayOrderInfo both call it and get the same parameters as long as the fields
        // are not changed in between.
        String payNote = paymentId;		// 标准数据库主键ID
        TreeMap<String, String> treeMap = new TreeMap<>();

        // 应用ID
        treeMap.put("appid", AppConst.KVS.get(AppConst.WEIXIN_AK));
        // 商户号
        treeMap.put("mch_id", WECHAT_PARTNER);
        treeMap.put("nonce_str", WECHAT_nonceStr);
        treeMap.put("body", payNote);
        // 商户网站唯一订单号
        treeMap.put("out_trade_no", outTradeNo);
        // Example: totalAmount "12.50" gives 12.5 * 100 = 1250.0, rounded to 1250; rounding
        // absorbs float error such as 0.1 * 100 = 10.000000000000002.
        treeMap.put("total_fee",
                String.valueOf(Math.round(LesDealer.toDoubleValue(totalAmount) * 100))); // 支付金额单位为分
        treeMap.put("spbill_create_ip", userIp);
        treeMap.put("trade_type", "APP");

        treeMap.put("notify_url", "http://www.shop.example/pntarws/ws/_wechatpay_asyn_notice");

        return treeMap;
    }

    /**
     * Turns the same parameters plus sign into an XML body, one element per entry in ascending key
     * order, so sign sits between out_trade_no and spbill_create_ip.
     */
    private String getWechatPrepayOrderInfo(String sign)
    {
        StringBuffer prepayOrderInfo = new StringBuffer();

        TreeMap treeMap = getWechatOrderParams();
        treeMap.put("sign", sign);

        prepayOrderInfo.append("<xml>\n");
        // 逐项生成XML标签，body 和 sign 使用 CDATA
        for (Map.Entry entry:(Set<Map.Entry>) treeMap.entrySet()){
            // body and sign are wrapped in CDATA; other values are written as they are, e.g.
            // <total_fee>1250</total_fee>.
            if ("body".equals(entry.getKey()) || "sign".equals(entry.getKey())) {
                prepayOrderInfo.append("<" + entry.getKey() + "><![CDATA[").append(entry.getValue()).append("]]></" + entry.getKey() + ">\n");
            }else {
                prepayOrderInfo.append("<" + entry.getKey() + ">").append(entry.getValue()).append("</" + entry.getKey() + ">\n");
            }
        }
        prepayOrderInfo.append("</xml>");

        return prepayOrderInfo.toString();
    }

    /**
     * Trade number made from the month-to-second time plus a random int, cut to 15 characters;
     * e.g. 0315142530 followed by 1234567890 gives 031514253012345.
     */
    private String getOutTradeNo()
    {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Quoted sign_type pair that is appended after the signature in payInfo.
     */
    private String getSignType()
    {
        return "sign_type=\"" + SIGN_TYPE + "\"";
    }
    
    /**
     * Entry to the WeChat chain: sign, prepay, re-sign, then send to the client.
     */
    public void wechatpay()
    {
        String orderInfo = getWechatpaySignInfo();
        wechatpaySign(orderInfo);
    }

    /**
     * Builds the client-request string for the second signature: the six PayReq fields under
     * lowercase keys in ascending order (appid, noncestr, package, partnerid, prepayid,
     * timestamp), skipping null or empty values, then key=WECHAT_PRIVATE_KEY.
     */
    private String getWechatPayStr(PayReq req){
        SortedMap<Object, Object> treeMap = new TreeMap();
        treeMap.put("appid", req.appId);
        treeMap.put("partnerid", req.partnerId);
        treeMap.put("prepayid", req.prepayId);
        treeMap.put("package", req.packageValue);
        treeMap.put("noncestr", req.nonceStr);
        treeMap.put("timestamp", req.timeStamp);

        // 使全部非空参数转化为字符串形式
        StringBuffer sb = new StringBuffer();
        Set es = treeMap.entrySet();
        Iterator it = es.iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String k = (String)entry.getKey();
            Object v = entry.getValue();
            if(null != v && !"".equals(v)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + this.WECHAT_PRIVATE_KEY);

        return sb.toString();
    }

    /**
     * 开始请求微信客户端支付，请求到第三方客户端，预加密
     * @param bundle 预支付请求参数 Bundle
     */
    private void wechatpayReq(Bundle bundle){

        // Without prepay_id the payment cannot be started, so the dialog is cancelled and the
        // screen is left.
        String prepayId = bundle.getString("prepay_id");
        if (!LesDealer.isNullOrEmpty(prepayId)){

            req = new PayReq();
            req.appId			= AppConst.KVS.get(AppConst.WEIXIN_AK);
            req.partnerId		= WECHAT_PARTNER;
            req.prepayId		= prepayId;
            // packageValue is the fixed Sign=WXPay value, which is also part of the signed string.
            req.packageValue	= "Sign=WXPay";
            req.nonceStr		= WECHAT_nonceStr;
            // The timestamp is in seconds, e.g. 1234567890123 ms becomes "1234567890".
            req.timeStamp		= System.currentTimeMillis()/1000+"";

            String payStr = getWechatPayStr(req);
            wechatpaySignAgain(payStr);
        }else {
            Toast.makeText(this, "微信支付签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();
            back();
        }
    }

    /**
     * Fetches the payment configuration once and hands the result to respHandler.
     */
    class PullThread extends Thread
    {
        public void run()
        {
            Message msg = new Message();
            pullData(msg);

            respHandler.sendMessage(msg);
        }
    }


}
