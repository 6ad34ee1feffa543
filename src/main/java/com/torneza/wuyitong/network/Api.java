/*
 * Builds one GsonRequest per server action: each public method passes a request code, an action
 * path, the Gson type the reply parses into and the parameters to the private request factory. The
 * codes come back in the screens' onResponse, where MainActivity checks 35 and
 * TicketDetailActivity checks 38 and 39, so a code changed here must change there too. Replies are
 * DataResponse of a model type, whose getData gives the data field, or MsgResponse, whose getData
 * gives the response itself. Nothing is sent here; callers pass the request to post.
 */
package com.torneza.wuyitong.network;

import com.google.gson.reflect.TypeToken;
import com.torneza.wuyitong.model.AdverDetails;
import com.torneza.wuyitong.model.Area;
import com.torneza.wuyitong.model.ButtomAdver;
import com.torneza.wuyitong.model.Contract;
import com.torneza.wuyitong.model.Feeback;
import com.torneza.wuyitong.model.Line;
import com.torneza.wuyitong.model.Message;
import com.torneza.wuyitong.model.Notice;
import com.torneza.wuyitong.model.Order;
import com.torneza.wuyitong.model.OrderDetails;
import com.torneza.wuyitong.model.Ticket;
import com.torneza.wuyitong.model.TiketMap;
import com.torneza.wuyitong.model.UserBalance;
import com.torneza.wuyitong.model.UserVCard;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 票务系统的所有请求，action 是相对于 AbstractApi.host 的路径
 */
public class Api extends AbstractApi {

	/**
	 * 返回 {"status_code":..., "status":..., "data":...}，data 为对应类型
	 */
	public static class DataResponse<T> extends GsonResponse {
		/**
		 * Gson fills this from the full generic type in a TypeToken; parsed through the raw class
		 * it would hold Gson's default maps and lists instead of model objects.
		 */
		private T data;

		@Override
		public Object getData() {
			return data;
		}
	}

	/**
	 * 没有数据的返回，getData() 返回自身，界面显示 getMsg()
	 */
	public static class MsgResponse extends EmptyGsonResponse {

		@Override
		public Object getData() {
			// Returning itself hands onResponse the response object, since this reply has no data
			// field.
			return this;
		}
	}

	/**
	 * Each call captures its four values in a new anonymous GsonRequest; params is null for
	 * actions without parameters.
	 */
	private static GsonRequest request(final int requestCode, final String action, final Type type,
			final ApiParams params) {
		return new GsonRequest() {
			@Override
			public String getAction() {
				return action;
			}

			@Override
			public Type getResponseType() {
				return type;
			}

			@Override
			public ApiParams getParams() {
				return params;
			}

			@Override
			public int getRequestCode() {
				return requestCode;
			}
		};
	}

	private static ApiParams params(Object... keyValues) {
		ApiParams p = new ApiParams();
		// Arguments alternate key and value; each key is cast to String, so a non-String key
		// throws ClassCastException, and a trailing key without a value is dropped by the i + 1
		// bound, e.g. three arguments give one pair.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			p.put((String) keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	/**
	 * Response types shared by several requests; one-off types are built inline in their method.
	 */
	private static final Type MESSAGE = new TypeToken<DataResponse<Message>>() {
	}.getType();
	private static final Type NOTICE = new TypeToken<DataResponse<Notice>>() {
	}.getType();
	private static final Type USER_VCARD = new TypeToken<DataResponse<UserVCard>>() {
	}.getType();
	private static final Type AREA_LIST = new TypeToken<DataResponse<List<Area>>>() {
	}.getType();
	private static final Type TICKET_LIST = new TypeToken<DataResponse<List<Ticket>>>() {
	}.getType();
	private static final Type ORDER_DETAILS = new TypeToken<DataResponse<OrderDetails>>() {
	}.getType();

	/** 2 注册验证码 */
	public static GsonRequest sendRegCaptcha(String phone) {
		return request(2, "user/reg_captcha", MESSAGE, params("phone", phone));
	}

	/** 3 注册，password 为 md5 */
	public static GsonRequest register(String phone, String captcha, String password, String name,
			String hometown, int identity, String school, String grade, int sex) {
		return request(3, "user/register", USER_VCARD, params("phone", phone, "captcha", captcha,
				"password", password, "name", name, "hometown", hometown, "identity", identity,
				"school", school, "grade", grade, "sex", sex));
	}

	/** 4 找回密码验证码 */
	public static GsonRequest sendForgotPassword(String phone) {
		return request(4, "user/forgot_captcha", MESSAGE, params("phone", phone));
	}

	/** 5 重设密码，password 为 md5 */
	public static GsonRequest resetPassword(String phone, String captcha, String password) {
		return request(5, "user/reset_password", MESSAGE, params("phone", phone, "captcha", captcha,
				"password", password));
	}

	/** 7 保存个人资料 */
	public static GsonRequest saveUserVCard(String token, String phone, String password, String hometown,
			int identity, String school, String grade, int sex) {
		return request(7, "user/save_vcard", USER_VCARD, params("token", token, "phone", phone,
				"password", password, "hometown", hometown, "identity", identity, "school", school,
				"grade", grade, "sex", sex));
	}

	/** 8 公告列表 */
	public static GsonRequest getNoticeList() {
		// Asks for a LinkedList, while the other list replies declare List, which Gson fills with
		// an ArrayList.
		return request(8, "notice/list", new TypeToken<DataResponse<LinkedList<Notice>>>() {
		}.getType(), null);
	}

	/** 9 公告详情 */
	public static GsonRequest getNoticeDetails(int id) {
		return request(9, "notice/details", NOTICE, params("id", id));
	}

	/** 10 帮助：1 简介, 2 操作指南, 3 购票须知 */
	public static GsonRequest getHelp(int type) {
		// Help texts reuse the notice type, so a help reply parses as a Notice.
		return request(10, "help", NOTICE, params("type", type));
	}

	/** 11 站内留言 */
	public static GsonRequest sendMessage(String token, int userId, String title, String content) {
		return request(11, "message/send", MESSAGE, params("token", token, "user_id", userId,
				"title", title, "content", content));
	}

	/** 14 路线简介 */
	public static GsonRequest getLineIntro() {
		return request(14, "line/intro", new TypeToken<DataResponse<List<Line>>>() {
		}.getType(), null);
	}

	/** 15 城市和区域 */
	public static GsonRequest getAreaList() {
		return request(15, "area/list", AREA_LIST, null);
	}

	/** 16 班次查询，区域代码等于城市代码时表示该城市所有区域 */
	public static GsonRequest getTickets(String date, String fromArea, String toArea) {
		return request(16, "ticket/search", TICKET_LIST, params("date", date, "from_area", fromArea,
				"to_area", toArea));
	}

	/** 19 用户的所有订单 */
	public static GsonRequest getAllOrders(int userId, String token) {
		return request(19, "order/list", new TypeToken<DataResponse<List<Order>>>() {
		}.getType(), params("user_id", userId, "token", token));
	}

	/** 20 订单详情 */
	public static GsonRequest getOrderDetails(int orderId, int userId, String token) {
		return request(20, "order/details", ORDER_DETAILS, params("order_id", orderId, "user_id", userId,
				"token", token));
	}

	/** 21 退票 */
	public static GsonRequest cancelTicket(int userId, int orderId, String token, int number) {
		// A raw class rather than a TypeToken, so the reply parses as MsgResponse and getData
		// gives the response itself.
		return request(21, "order/return", MsgResponse.class, params("user_id", userId, "order_id", orderId,
				"token", token, "number", number));
	}

	/** 22 澳门班次查询 */
	public static GsonRequest getMachoTickets(String date, String fromCity, String toCity) {
		// The Macho search keys on cities where request 16 keys on areas.
		return request(22, "ticket/macho", TICKET_LIST, params("date", date, "from_city", fromCity,
				"to_city", toCity));
	}

	/** 23 车票列表（所有日期） */
	public static GsonRequest getTiketsList(String startArea, String endArea, String endPlace) {
		return request(23, "ticket/list", TICKET_LIST, params("start_area", startArea, "end_area", endArea,
				"end_place", endPlace));
	}

	/** 24 澳门城市和区域 */
	public static GsonRequest getMachoAreaList() {
		return request(24, "area/macho", AREA_LIST, null);
	}

	/** 25 邀请短信内容 */
	public static GsonRequest getInvitMessage() {
		return request(25, "invitation/message", MESSAGE, null);
	}

	/** 26 邀请好友奖励积分 */
	public static GsonRequest sendInvo(String token, int type) {
		return request(26, "invitation/reward", MESSAGE, params("token", token, "type", type));
	}

	/** 27 热线电话 */
	public static GsonRequest getContracts() {
		return request(27, "contract", new TypeToken<DataResponse<Contract>>() {
		}.getType(), null);
	}

	/** 30 用户的留言和回复 */
	public static GsonRequest getFeebackList(int userId, String token) {
		return request(30, "message/list", new TypeToken<DataResponse<List<Feeback>>>() {
		}.getType(), params("user_id", userId, "token", token));
	}

	/** 31 追加留言 */
	public static GsonRequest feebackReplay(int msgId, String content) {
		return request(31, "message/reply", new TypeToken<DataResponse<Feeback.Reply>>() {
		}.getType(), params("id", msgId, "content", content));
	}

	/** 34 路线图：出发城市/区域 → 到达城市/区域/地点 */
	public static GsonRequest getCityAreaTiketMap() {
		return request(34, "route/map", new TypeToken<DataResponse<List<TiketMap>>>() {
		}.getType(), null);
	}

	/** 35 首页广告列表 */
	public static GsonRequest getButtomAdverList() {
		// MainActivity matches code 35 and casts every list element to ButtomAdver, so this code
		// and type must stay together.
		return request(35, "advert/list", new TypeToken<DataResponse<List<ButtomAdver>>>() {
		}.getType(), null);
	}

	/** 36 广告详情 */
	public static GsonRequest getButtomAdverDetails(int id) {
		return request(36, "advert/details", new TypeToken<DataResponse<AdverDetails>>() {
		}.getType(), params("id", id));
	}

	/** 37 用户余额 */
	public static GsonRequest getUserBalance(String token) {
		return request(37, "user/balance", new TypeToken<DataResponse<UserBalance>>() {
		}.getType(), params("token", token));
	}

	/** 38 车票详情 */
	public static GsonRequest getTicketDetails(int ticketId) {
		// TicketDetailActivity accepts code 38 only when the parsed data is a Ticket.
		return request(38, "ticket/details", new TypeToken<DataResponse<Ticket>>() {
		}.getType(), params("ticket_id", ticketId));
	}

	/** 39 订票 */
	public static GsonRequest orderTicket(String token, int userId, int ticketId, int count) {
		// TicketDetailActivity treats code 39 with OrderDetails data as a successful booking and
		// opens payment.
		return request(39, "order/book", ORDER_DETAILS, params("token", token, "user_id", userId,
				"ticket_id", ticketId, "count", count));
	}
}
