/*
 * Callback activity for the WeChat OpenSDK. The SDK's handleIntent routes each incoming intent to
 * onReq for requests from WeChat or to onResp for results of the app's own calls. Login results,
 * recognised by their transaction tag, go to WeiXinLoginHelper; other results are logged.
 * Show-message requests carry extension JSON whose "data" field is Base64-encoded JSON, which is
 * routed in-process or handed to SplashActivity.
 */
package cn.galvivo.pgcvideomaker.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import app.route.RouteDispatcher;
import app.util.Logger;
import cn.galvivo.pgcvideomaker.SplashActivity;
import cn.galvivo.pgcvideomaker.module_login.handler.WeiXinLoginHelper;
import cn.galvivo.utils.ActivityManagerUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public final  String tag="WXEntryActivity";
	public IWXAPI api;
	/**
	 * Transaction tags; the shown code compares only TRANSACTION_LOGIN against resp.transaction.
	 */
	public static final String TRANSACTION_LOGIN = "transaction_login";
	public static final String TRANSACTION_SHARE = "transaction_share";
	public final static String TRANSACTION_IMAGE = "transaction_image";
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Logger.logWithTag(tag,"onCreate");
		// Stored in a field that onNewIntent reuses, so onCreate must run first.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq resp) {
		Logger.logWithTag(tag,"onReq,resp="+resp+",type="+resp.getType());
		// 4: 微信发来的展示消息
		if(resp.getType()==4){
			handleShowMessage(resp);
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// A null response is logged and the activity closes at once.
		if(null==resp){
			Logger.logWithTag(tag,"onResp,resp=null");
			finish();
			return;
		}
		Logger.logWithTag(tag,"onResp ,respMsg=,errStr="+resp.errStr+",errCode="+resp.errCode+",transaction="+resp.transaction+",openId="+resp.openId);
		// Routing depends on the transaction string rather than the type, so a login request must
		// be sent with this tag.
		if (TRANSACTION_LOGIN.equals(resp.transaction))
		{
			// 登录回调
			WeiXinLoginHelper.getInstance().onAuthResponse(this,resp);
		} else if(resp.getType()==19){

		} else {
			// 其他回调
			Logger.logWithTag("weixin_share",resp.errCode+"__"+resp.transaction+"__"+resp.errStr);
		}
		if(resp.getType()== 5){
			int errorCode=resp.errCode;
		} else if(resp.getType()==19){
			// The cast relies on type 19 being a mini-program launch response; its extMsg is only
			// logged.
			WXLaunchMiniProgram.Resp launchMiniResp=(WXLaunchMiniProgram.Resp)resp;
			String msg="onResp="+launchMiniResp.extMsg+",errStr="+resp.errStr+",errCode="+resp.errCode+",transaction="+resp.transaction+",openId="+resp.openId+",extMsg="+launchMiniResp.extMsg;
			Logger.logWithTag(tag,"onResp,msg="+msg);
		}
		// Closes after every non-null response.
		finish();
	}
	// 处理微信发来的展示消息，解析其中的扩展信息
	public final void handleShowMessage(BaseReq resp){
		if(resp instanceof ShowMessageFromWX.Req) {
			ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) resp;
			WXMediaMessage wxMsg = req.message;
			String extInfo = wxMsg.messageExt;
			Logger.logWithTag(tag,"onResp,extInfo=  "+extInfo);
			JSONObject jsonObject;
			// Empty ext info skips parsing; the activity still finishes.
			if (!TextUtils.isEmpty(extInfo)) {
				try {
					JSONObject json = new JSONObject(extInfo);
					if (json.has("data")) {
						// Expected shape is {"data": Base64 text of a JSON object}. The bytes are
						// decoded with the platform default charset. Any parse or decode failure
						// is caught and printed, and no routing happens.
						String data = json.getString("data");
						byte[] bytes = Base64.decode(data, Base64.DEFAULT);
						String decodeData = new String(bytes);
						jsonObject = new JSONObject(decodeData);
						Logger.logWithTag(tag,"onResp,extInfo jsonObject="+jsonObject.toString());

						//跳转处理
						if(ActivityManagerUtils.isFromStart()){
							RouteDispatcher.INSTANCE.handleRoute(jsonObject);
						}else{
							//如果app为关闭，开启app
							Intent mIntent = new Intent(this, SplashActivity.class);
							mIntent.putExtra("wx_ext_info", jsonObject.toString());
							startActivity(mIntent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		// Finishes for any request passed in, including ones that are not ShowMessageFromWX.Req.
		finish();
	}
}
