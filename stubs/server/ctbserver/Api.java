package ctbserver;

/*
 * 后台服务器替身的接口部分：路由表（路径 -> 处理方法）和各接口对内存数据的处理。
 * 每个回复都由请求和当前数据算出；出错时抛 Err，Server 把它变成 res_code 1 和中文 res_msg。
 */
import static ctbserver.J.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Api {
	interface Route {
		Object run(J d) throws Exception;
	}

	/** 服务类型 1-5 对应的商家标记（5 救援按维修算），也是地图检索的 filter 字段 */
	static final String[] KINDS = { "", "wash_cosmetology", "maintenance", "Refit", "chauffeur_drive", "maintenance" };
	static final String[] KIND_NAMES = { "", "洗车美容", "维修保养", "改装装饰", "代驾", "救援" };
	static final String PHONE = "1\\d{10}";
	static final long NEARBY = 5000;// 附近车友、附近优惠的范围（米）

	final Map<String, Route> routes = new HashMap<>();
	private final Server sv;
	private final Random random = new Random();
	private long seq;// 订单流水号

	Api(Server sv) {
		this.sv = sv;
		// 账号
		r("mobile/online", this::online);
		r("mobile/sendmsg", this::sendmsg);
		r("mobile/userRegister", this::register);
		r("mobile/login", this::login);
		r("mobile/setUpNewpassword", this::newPassword);
		r("mobile/gainUserInfo", d -> userData(me(d)));
		r("mobile/gainUserInfoByPhone", this::userByPhone);
		r("mobile/modifyUserPhone", this::modifyPhone);
		r("mobile/modifyUserPassword", this::modifyPassword);
		r("mobile/addPaymentPassword", this::addPayPassword);
		r("mobile/modifyUserEmail", this::modifyEmail);
		r("mobile/setUpDirectMessage", this::directMessage);
		r("mobile/feedback", this::feedback);
		r("mobile/gainProclamation", d -> page(sorted(t("news"), "publish_date", true), d));
		// 车友、圈子
		r("chat/gainUserInfo", this::friendInfo);
		r("chat/attentionPeople", this::attention);
		r("chat/gainAttentionPoeples", this::attentionList);
		r("chat/queryUsersNearby", this::nearby);
		r("chat/choiceApply", this::apps);
		r("chat/userIntoChatRoom", this::circles);
		r("chat/gainTopicList", this::topics);
		r("chat/gaintopicinfo", this::replies);
		r("chat/speakMessage", this::speak);
		// 聊天
		r("immediatchat/sendRecord", this::sendRecord);
		r("immediatchat/gainRecords", this::records);
		r("immediatchat/gainRecordList", this::recordList);
		r("seller/closebroadcast", this::closeBroadcast);
		// 车辆、相册、违章
		r("person/addCar", this::addCar);
		r("person/modifyCar", this::modifyCar);
		r("person/deleteCar", this::deleteCar);
		r("person/photos/upload", this::upload);
		r("person/photos/gain", this::photos);
		r("car/options", d -> sv.conf("traffic_options"));
		r("car/violation", this::violation);
		// 商家
		r("search/search", this::search);
		r("seller/gainSellerInfo", d -> business(biz(d.get("business_id"))));
		r("seller/gainSellerReview", this::reviews);
		r("seller/queryFavourableInfoNearby", this::promos);
		r("seller/gainPromotionInfo", this::promoInfo);
		// 订单、邦币、会员卡
		r("order/generateOrder", this::generateOrder);
		r("order/gainMyOrder", this::myOrders);
		r("seller/transfer", this::transfer);
		r("card/memberLevels", this::levels);
		r("card/queryCard", this::queryCard);
		r("card/bindingUserCard", this::bindCard);
	}

	private void r(String path, Route route) {
		routes.put("/services/" + path, route);
	}

	// ===================================================== 账号
	Object online(J d) {
		J c = sv.conf("main"), r = c.pick("ishttps", "isbreakpoint_mode", "heartbreak_interval", "ad_pic_interval", "ad_txt_interval", "geotable_id");
		r.put("server_address", "127.0.0.1");
		r.put("server_port", S(sv.port));
		r.put("file_virtual_path", sv.base + "files/");
		List<J> ads = new ArrayList<>();
		for (J a : c.js("ads"))
			ads.add(m("pic_url", url(a.get("pic")), "out_url", a.s("out_url").isEmpty() ? null : a.s("out_url")));// 没有链接的不带 out_url
		r.put("ad_pic_firstscreen_top", ads);
		r.put("ad_comm", ads);
		List<String> txt = new ArrayList<>();
		for (J x : sorted(t("news"), "publish_date", true))
			if (txt.size() < 5)
				txt.add(x.s("title"));
		r.put("ad_txt_firstscreen_bottom", txt);
		J w = c.o("weather").containsKey(d.s("city")) ? c.o("weather").o(d.s("city")) : c.o("weather").o("default");
		r.putAll(w.pick("weather", "temperature", "wash_car"));
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;// 周一为 1
		r.put("limited_car", day >= 1 && day <= 5 ? day + "和" + (day + 5) % 10 : "不限行");
		J top = m();
		for (J tp : sorted(t("topics"), "time", false))// 留下最新的话题
			if (tp.n("parent_id") == 0)
				top = tp;
		top = top.isEmpty() ? top : topic(top);
		r.put("chat_top_topic", top.pick("content", "voice_length", "voice_url", "pic_url").with("speaker", top.s("topic_nickname")));
		return r;
	}

	Object sendmsg(J d) throws Err {
		String phone = d.s("mobile_phone"), code = String.format("%06d", random.nextInt(1000000));
		must(phone.matches(PHONE), "手机号码不正确");
		sv.codes.put(phone, code);
		Server.log("短信验证码 " + phone + " -> " + code);
		return m();
	}

	Object register(J d) throws Err {
		String acc = d.s("account").trim(), phone = d.s("mobile_phone");
		must(!acc.isEmpty(), "请输入账号");
		must(!d.s("password").isEmpty(), "请输入密码");
		must(phone.matches(PHONE), "手机号码不正确");
		checkCode(phone, d.get("valid_code"));
		must(account(acc) == null, "账号已存在");
		must(find("users", "phone", phone) == null, "该手机号已注册");
		J u = m("user_id", nextId("users", "user_id"), "account", acc, "password", d.s("password"), "phone", phone, "nickname", acc,
				"head_photo", "head_default.png", "sex", "男", "money", 0L, "pay_password", "", "is_allow_chat", 1L,
				"mobile_serial", d.s("mobile_serial"), "from", d.s("from"));
		t("users").add(u);
		return userData(u);
	}

	Object login(J d) throws Err {
		J u = account(d.s("account"));
		must(u != null && u.s("password").equals(d.s("password")), "账号或密码错误");
		u.put("mobile_serial", d.s("mobile_serial"));
		return userData(u);
	}

	Object newPassword(J d) throws Err {
		String phone = d.s("mobile_phone"), acc = d.s("account");
		J u = get("users", "phone", phone, "该手机号未注册");
		must(acc.isEmpty() || acc.equals(phone) || acc.equals(u.s("account")), "账号与手机号不匹配");
		checkCode(phone, d.get("valid_code"));
		must(!d.s("new_password").isEmpty(), "请输入新密码");
		u.put("password", d.s("new_password"));
		return m();
	}

	Object userByPhone(J d) throws Err {
		J u = get("users", "phone", d.get("to_user_phone"), "该手机号未注册");
		return m("to_user_id", u.get("user_id"), "to_real_name", u.s(u.containsKey("real_name") ? "real_name" : "nickname"), "to_nick_name", u.s("nickname"));
	}

	Object modifyPhone(J d) throws Err {
		J u = me(d), other = find("users", "phone", d.get("new_mobile_phone"));
		String phone = d.s("new_mobile_phone");
		must(phone.matches(PHONE), "手机号码不正确");
		must(d.s("account").equals(u.s("account")) || d.s("account").equals(u.s("phone")), "账号不匹配");
		must(u.s("password").equals(d.s("password")), "密码错误");
		must(other == null || other == u, "该手机号已被使用");
		checkCode(phone, d.get("valid_code"));
		u.put("phone", phone);
		return m();
	}

	Object modifyPassword(J d) throws Err {
		J u = me(d);
		String key = d.n("modify_type") == 1 ? "pay_password" : "password";
		must(!u.s(key).isEmpty(), "请先设置支付密码");
		must(u.s(key).equals(d.s("old_password")), "原密码错误");
		must(!d.s("new_password").isEmpty(), "请输入新密码");
		u.put(key, d.s("new_password"));
		return m();
	}

	Object addPayPassword(J d) throws Err {
		J u = me(d);
		must(u.s("pay_password").isEmpty(), "已设置过支付密码");
		must(u.s("password").equals(d.s("user_password")), "登录密码错误");
		must(!d.s("pay_password").isEmpty(), "请输入支付密码");
		u.put("pay_password", d.s("pay_password"));
		return m();
	}

	Object modifyEmail(J d) throws Err {
		J u = me(d);
		must(d.s("new_email").trim().matches("[^@\\s]+@[^@\\s]+"), "邮箱格式不正确");
		checkCode(u.s("phone"), d.get("valid_code"));
		must(u.s("password").equals(d.s("password")), "密码错误");
		u.put("email", d.s("new_email").trim());
		return m();
	}

	/** 社区分享设置：按 business_type 记下开关，类型 0 即是否接收私信（is_allow_chat） */
	Object directMessage(J d) throws Err {
		me(d).put(d.n("business_type") == 0 ? "is_allow_chat" : "direct_" + d.s("business_type"), d.n("opr_value") != 0 ? 1L : 0L);
		return m();
	}

	Object feedback(J d) throws Err {
		must(!d.s("content").trim().isEmpty(), "请输入反馈内容");
		J f = d.pick("user_id", "title", "content");
		f.put("date", date(now()));
		t("feedback").add(f);
		return m();
	}

	// ===================================================== 车友
	Object friendInfo(J d) throws Err {
		J me = find("users", "user_id", d.get("user_id")), o = user(d.get("to_user_id"));
		J r = o.pick("user_id", "sign", "sex", "birthday");
		r.putAll(m("head_pic_url", url(o.get("head_photo")), "nick_name", o.s("nickname"), "drive_years", o.n("drive_years"),
				"is_allow_chat", o.containsKey("is_allow_chat") ? o.n("is_allow_chat") : 1, "isattention", me != null && has(me.l("follows"), o.n("user_id")) ? 1 : 0));
		return r;
	}

	Object attention(J d) throws Err {
		J me = me(d);
		long to = user(d.get("to_user_id")).n("user_id");
		must(to != me.n("user_id"), "不能关注自己");
		if (d.n("opr_type") == 0)
			me.l("follows").removeIf(x -> L(x) == to);
		else if (!has(me.l("follows"), to))
			me.l("follows").add(to);
		return m();
	}

	Object attentionList(J d) throws Err {
		J me = me(d);
		List<J> rows = new ArrayList<>();
		for (J u : t("users"))
			if (d.n("opr_type") == 0 ? has(me.l("follows"), u.n("user_id")) : has(u.l("follows"), me.n("user_id")))
				rows.add(m("user_id", u.get("user_id"), "nick_name", u.s("nickname"), "head_pic_url", url(u.get("head_photo")), "sex", u.s("sex"),
						"drive_years", u.n("drive_years"), "isattention", has(me.l("follows"), u.n("user_id")) ? 1 : 0));
		return page(rows, d);
	}

	/** 附近车友：记下请求者的位置，按距离列出范围内其他有位置的用户 */
	Object nearby(J d) throws Err {
		J me = me(d);
		if (d.f("latitude") != 0 || d.f("longitude") != 0)
			me.putAll(m("latitude", d.f("latitude"), "longitude", d.f("longitude"), "time", now()));
		List<J> rows = new ArrayList<>();
		for (J u : t("users"))
			if (u != me && u.f("latitude") != 0 && dist(me.f("latitude"), me.f("longitude"), u.f("latitude"), u.f("longitude")) <= NEARBY) {
				J car = car(u), r = u.pick("user_id", "latitude", "longitude");
				r.putAll(m("nick_name", u.s("nickname"), "head_pic_url", url(u.get("head_photo")), "sex", u.s("sex"), "age", age(u.s("birthday")),
						"drive_years", u.n("drive_years"), "vehicle_type", car == null ? "" : car.s("vehicle_model"), "elapse_time", ago(u.n("time")),
						"distance", dist(me.f("latitude"), me.f("longitude"), u.f("latitude"), u.f("longitude"))));
				rows.add(r);
			}
		return page(sorted(rows, "distance", false), d);
	}

	Object apps(J d) {
		List<J> rows = new ArrayList<>();
		for (J a : t("apps"))
			rows.add(a.pick("name", "version", "desc").with("pic_url", url(a.get("pic")), "download_url", url(a.get("download_url"))));
		return page(rows, d);
	}

	// ===================================================== 圈子、话题
	/** 圈子列表；带上 user_id 和 chat_group_id 时先加入该圈子 */
	Object circles(J d) throws Err {
		long uid = d.n("user_id");
		if (uid > 0 && d.n("chat_group_id") > 0) {
			user(uid);
			J g = get("groups", "chat_group_id", d.get("chat_group_id"), "圈子不存在");
			if (!has(g.l("members"), uid))
				g.l("members").add(uid);
		}
		List<J> rows = new ArrayList<>();
		for (J g : t("groups")) {
			int count = 0;
			for (J tp : t("topics"))
				count += tp.n("parent_id") == 0 && tp.n("chat_group_id") == g.n("chat_group_id") ? 1 : 0;
			rows.add(g.pick("chat_group_id", "chat_group_name").with("topics_count", S(count), "is_enter", uid > 0 && has(g.l("members"), uid) ? 1 : 0));
		}
		return rows;
	}

	/** 话题列表（供圈子页用）：info_type 1 为 to_user_id 用户的话题，否则为 chat_group_id 圈子的（0 为全部圈子） */
	Object topics(J d) {
		List<J> rows = new ArrayList<>();
		for (J tp : sorted(t("topics"), "time", true))
			if (tp.n("parent_id") == 0 && (d.n("info_type") == 1 ? tp.n("topic_user_id") == d.n("to_user_id")
					: d.n("chat_group_id") <= 0 || tp.n("chat_group_id") == d.n("chat_group_id")))
				rows.add(tp);
		List<J> out = new ArrayList<>();
		for (J tp : page(rows, d))
			out.add(topic(tp));
		return out;
	}

	/** 话题的回复，每条带它的评论 */
	Object replies(J d) throws Err {
		must(find("topics", "topic_id", d.get("topic_id")) != null, "话题不存在");
		List<J> out = new ArrayList<>();
		for (J r : page(children(d.n("topic_id")), d)) {
			List<J> cs = new ArrayList<>();
			for (J c : children(r.n("topic_id")))
				cs.add(topic(c));
			out.add(topic(r).with("comments", cs));
		}
		return out;
	}

	/** 发话题（topic_id 为 0，发到 chat_group_id）或回复 topic_id 指向的话题/回复 */
	Object speak(J d) throws Err {
		J u = me(d), p = find("topics", "topic_id", d.get("topic_id"));
		long id = nextId("topics", "topic_id");
		must(d.n("topic_id") <= 0 || p != null, "话题不存在");
		must(p != null || find("groups", "chat_group_id", d.get("chat_group_id")) != null, "圈子不存在");
		String content = d.s("content").trim(), pic = save(d.get("pic_base64"), "topic_" + id + ".jpg"), voice = save(d.get("voice_base64"), "topic_" + id + ".amr");
		must(!content.isEmpty() || !pic.isEmpty() || !voice.isEmpty(), "内容不能为空");
		J tp = m("topic_id", id, "chat_group_id", p != null ? p.n("chat_group_id") : d.n("chat_group_id"), "parent_id", p != null ? p.n("topic_id") : 0L,
				"topic_user_id", u.get("user_id"), "content", content, "pic", pic, "voice", voice, "voice_length", d.n("voice_length"), "time", now(), "share_number", 0L);
		t("topics").add(tp);
		return topic(tp);
	}

	// ===================================================== 聊天
	Object sendRecord(J d) throws Err {
		long from = user(d.get("from_user_id")).n("user_id"), id = nextId("messages", "chat_id"), type = d.n("message_type");
		List<Object> to = d.l("to_user_id");
		J ses = session(d, from, to.isEmpty() ? -1 : L(to.get(0)), true);
		must(ses.n("closed") == 0, "该会话已关闭");
		String pic = "", voice = "";
		if (type == 1)
			must(!d.s("content").trim().isEmpty(), "不能发送空信息");
		else if (type == 2)
			must(!(pic = save(d.get("pic_base64"), "chat_" + id + ".jpg")).isEmpty(), "图片不能为空");
		else if (type == 3)
			must(!(voice = save(d.get("voice_base64"), "chat_" + id + ".amr")).isEmpty(), "语音不能为空");
		else
			must(type == 4 && !d.s("address").trim().isEmpty(), type == 4 ? "位置不能为空" : "消息类型不正确");
		List<Object> read = new ArrayList<>();
		read.add(from);
		J msg = d.pick("content", "address").with("latitude", d.f("latitude"), "longitude", d.f("longitude"));
		t("messages").add(msg.with("chat_id", id, "session_id", ses.get("session_id"), "from_user_id", from, "message_type", type, "pic", pic, "voice", voice,
				"voice_length", d.n("voice_length"), "time", now(), "read", read));
		return chatList(ses, d.n("chat_id"), false, d, from);
	}

	/** 取消息：to_user_id 是自己，from_user_id 是对方（-1 为广播） */
	Object records(J d) throws Err {
		long me = user(d.get("to_user_id")).n("user_id");
		boolean hist = "true".equals(d.s("is_history"));
		J ses = session(d, me, d.n("from_user_id"), false);
		return ses == null ? m("session_id", 0, "is_history", hist, "chat_list", new ArrayList<>()) : chatList(ses, d.n("chat_id"), hist, d, me);
	}

	/** 会话列表：每个会话一行，from_user_id 是对方 */
	Object recordList(J d) throws Err {
		long me = me(d).n("user_id");
		List<J> rows = new ArrayList<>();
		for (J ses : t("sessions")) {
			if (ses.n("chat_type") != d.n("chat_type") || !has(ses.l("members"), me))
				continue;
			J last = null;
			int unread = 0;
			for (J msg : t("messages"))
				if (msg.n("session_id") == ses.n("session_id")) {
					last = msg;
					unread += has(msg.l("read"), me) ? 0 : 1;
				}
			long other = ses.n("owner");
			for (Object id : ses.l("members"))
				if (other == me && L(id) != me)
					other = L(id);
			J o = find("users", "user_id", other);
			if (last == null || o == null)
				continue;
			long type = last.n("message_type");
			rows.add(m("from_user_id", other, "nick_name", o.s("nickname"), "head_pic_url", url(o.get("head_photo")), "session_id", ses.get("session_id"),
					"chat_id", last.get("chat_id"), "unread_count", unread, "chat_date", date(last.n("time")),
					"content", type == 2 ? "[图片]" : type == 3 ? "[语音]" : type == 4 ? "[位置]" + last.s("address") : last.s("content")));
		}
		return page(sorted(rows, "chat_id", true), d);
	}

	Object closeBroadcast(J d) throws Err {
		J ses = get("sessions", "session_id", d.get("session_id"), "会话不存在");
		must(ses.n("owner") == d.n("user_id"), "只能关闭自己发起的广播");
		ses.put("closed", 1L);
		return m();
	}

	/** 找会话：先按 session_id，再按双方找私聊/商家会话，广播找自己未关闭的那个；create 时没有就新建（广播发给提供该服务的商家） */
	private J session(J d, long me, long peer, boolean create) throws Err {
		long ct = d.n("chat_type"), st = d.n("service_type");
		if (d.n("session_id") > 0) {
			J ses = get("sessions", "session_id", d.get("session_id"), "会话不存在");
			must(has(ses.l("members"), me), "不在该会话中");
			return ses;
		}
		for (J ses : t("sessions"))
			if (ct != 2 ? peer > 0 && ses.n("chat_type") == ct && has(ses.l("members"), me) && has(ses.l("members"), peer)
					: ses.n("chat_type") == 2 && ses.n("owner") == me && ses.n("closed") == 0 && ses.n("service_type") == st)
				return ses;
		if (!create)
			return null;
		List<Object> members = new ArrayList<>();
		members.add(me);
		if (peer > 0) {
			must(peer != me, "不能与自己会话");
			J p = user(peer);
			must(ct != 0 || !p.containsKey("is_allow_chat") || p.n("is_allow_chat") != 0, "车友不接收私信");
			members.add(peer);
		} else {
			must(ct == 2, "请选择聊天对象");
			for (J b : t("businesses"))
				if (st > 0 && st < KINDS.length && b.n(KINDS[(int) st]) == 1 && !has(members, b.n("user_id")))
					members.add(b.n("user_id"));
		}
		J ses = m("session_id", nextId("sessions", "session_id"), "chat_type", ct, "service_type", st, "owner", me, "members", members, "closed", 0L);
		t("sessions").add(ses);
		return ses;
	}

	/** 会话中 chat_id 之后（历史则之前）的一页消息，按 chat_id 升序；chat_id 为 0 时是最新的一页；返回给谁就算谁已读 */
	private J chatList(J ses, long chatId, boolean hist, J d, long viewer) {
		List<J> sel = new ArrayList<>();
		for (J msg : t("messages"))
			if (msg.n("session_id") == ses.n("session_id") && (hist ? msg.n("chat_id") < chatId : msg.n("chat_id") > chatId))
				sel.add(msg);
		int size = d.n("page_size") > 0 ? (int) d.n("page_size") : 12;
		sel = sorted(sel, "chat_id", false);
		sel = hist || chatId <= 0 ? sel.subList(Math.max(0, sel.size() - size), sel.size()) : sel.subList(0, Math.min(size, sel.size()));
		List<J> out = new ArrayList<>();
		for (J msg : sel) {
			if (!has(msg.l("read"), viewer))
				msg.l("read").add(viewer);
			J u = find("users", "user_id", msg.get("from_user_id"));
			out.add(msg.pick("chat_id", "from_user_id", "message_type", "content", "voice_length", "address", "latitude", "longitude").with("pic_url",
					url(msg.get("pic")), "voice_url", url(msg.get("voice")), "chat_date", date(msg.n("time")), "nick_name", u == null ? "" : u.s("nickname"),
					"head_pic_url", u == null ? "" : url(u.get("head_photo"))));
		}
		return m("session_id", ses.get("session_id"), "is_history", hist, "chat_list", out);
	}

	// ===================================================== 车辆、相册、违章
	Object addCar(J d) throws Err {
		long id = 0;
		for (J o : t("users"))
			for (J c : o.js("vehicle_info"))
				id = Math.max(id, c.n("vehicle_id"));
		return saveCar(me(d), m("vehicle_id", id + 1, "isdefault", 0L), d);
	}

	Object modifyCar(J d) throws Err {
		for (J u : t("users"))
			for (J car : u.js("vehicle_info"))
				if (car.n("vehicle_id") == d.n("vehicle_id"))
					return saveCar(u, car, d);
		throw new Err("车辆不存在");
	}

	/** 写入车辆字段；设为默认（或是唯一一辆）时其余车辆取消默认 */
	private J saveCar(J u, J car, J d) throws Err {
		List<J> cars = u.js("vehicle_info");
		must(!d.s("license_plate").trim().isEmpty(), "请输入车牌号");
		for (J c : cars)
			must(c == car || !d.s("license_plate").trim().equals(c.s("license_plate")), "该车辆已添加");
		for (String k : new String[] { "license_plate", "vehicle_model", "vehicle_type", "engine_number", "vehicle_frame_number", "vehicle_register_number" })
			car.put(k, d.s(k).trim());
		if (!cars.contains(car))
			cars.add(car);
		boolean def = d.n("isdefault") == 1 || cars.size() == 1;
		for (J c : cars)
			if (def || c == car)
				c.put("isdefault", c == car && def ? 1L : 0L);
		return car;
	}

	Object deleteCar(J d) throws Err {
		J u = me(d);
		must(!d.l("vehicles_id").isEmpty(), "请选择要删除的车辆");
		must(u.js("vehicle_info").removeIf(c -> has(d.l("vehicles_id"), c.n("vehicle_id"))), "车辆不存在");
		if (!u.js("vehicle_info").isEmpty() && car(u) == null)
			u.js("vehicle_info").get(0).put("isdefault", 1L);
		return m();
	}

	Object upload(J d) throws Err {
		J u = me(d);
		must(!d.l("photos").isEmpty(), "请选择图片");
		for (J p : d.js("photos")) {
			long id = u.l("photos").size() + 1;
			String name = save(p.get("pic_base64"), "photo_" + u.get("user_id") + "_" + id + ".jpg");
			must(!name.isEmpty(), "图片不能为空");
			u.l("photos").add(p.pick("desc", "catalog").with("photo_id", id, "pic", name, "time", now()));
		}
		return m();
	}

	/** 相册（供相册页用）：user_id 的照片，新的在前 */
	Object photos(J d) throws Err {
		List<J> rows = new ArrayList<>();
		for (J p : sorted(me(d).js("photos"), "time", true))
			rows.add(p.pick("photo_id", "desc", "catalog").with("pic_url", url(p.get("pic")), "upload_date", date(p.n("time"))));
		return page(rows, d);
	}

	/** 违章查询：城市要求的号码必须填，且与登记的车辆相符；列出该车在该城市的违章 */
	Object violation(J d) throws Err {
		String plate = d.s("license_plate").trim();
		must(!plate.isEmpty(), "请输入车牌号");
		J city = null;
		for (J c : sv.conf("traffic_options").o("province_city_list").o(d.s("province_code")).js("citys"))
			city = c.s("city_code").equals(d.s("city_code")) ? c : city;
		must(city != null, "请选择城市");
		String[][] fields = { { "engine", "engineno", "engine_number", "发动机号" }, { "class", "classno", "vehicle_frame_number", "车架号" },
				{ "regist", "registno", "vehicle_register_number", "登记证号" } };
		for (String[] k : fields)
			must(city.n(k[0]) == 0 || !d.s(k[2]).trim().isEmpty(), "请输入" + k[3]);
		J v = find("vehicles", "license_plate", plate);
		List<J> rows = new ArrayList<>();
		if (v != null) {
			must(d.s("vehicle_type").isEmpty() || d.s("vehicle_type").equals(v.s("vehicle_type")), "车辆类型与车牌不符");
			for (String[] k : fields) {
				String have = v.s(k[2]).toUpperCase(), got = d.s(k[2]).trim().toUpperCase();
				long no = city.n(k[1]) == 0 ? have.length() : Math.min(city.n(k[1]), have.length());
				must(city.n(k[0]) == 0 || have.endsWith(got) && got.length() >= no, k[3] + "不正确");
			}
			for (J x : v.js("violations"))
				if (x.s("city_code").equals(city.s("city_code")))
					rows.add(x.pick("date", "area", "act", "code", "fen", "money", "handled").with("license_plate", plate));
		}
		return m("license_plate", plate, "city_name", city.s("city_name"), "lists", page(sorted(rows, "date", true), d));
	}

	// ===================================================== 商家、优惠
	Object search(J d) {
		long type = d.n("search_type");
		String key = d.s("search_key").trim();
		List<J> rows = new ArrayList<>();
		for (J b : t("businesses")) {
			StringBuilder services = new StringBuilder();
			for (J x : b.js("services"))
				services.append(x.s("service_desc")).append(' ');
			String hay = type == 0 ? b.s("name") : type == 1 ? b.s("address") : services.toString();
			if (hay.contains(key))
				rows.add(b.pick("business_id", "name", "address", "phone", "isauthenticate", "latitude", "longitude").with("photo",
						url("UploadPic/" + b.s("photo")), "stars", stars(b), "service", services.toString().trim()));
		}
		return page(rows, d);
	}

	private J business(J b) {
		List<J> cs = comments(b);
		List<Object> photos = new ArrayList<>(), promos = new ArrayList<>();
		for (Object p : b.l("small_photos"))
			photos.add(url("UploadPic/" + S(p)));
		for (J p : t("promos"))
			if (p.n("business_id") == b.n("business_id") && p.s("end_date").compareTo(date(now())) >= 0)
				promos.add(p.pick("discount_id", "title", "begin_date", "end_date"));
		return b.pick("business_id", "user_id", "name", "address", "phone", "latitude", "longitude").with("photo", url("UploadPic/" + b.s("photo")),
				"stars", stars(b), "evaluate", cs.size(), "samall_photos", photos, "business_service", b.l("services"), "newpreferential", promos,
				"comment", cs.isEmpty() ? m() : comment(cs.get(0)));
	}

	Object reviews(J d) throws Err {
		long type = d.n("search_type");// 0 全部 1 好评 2 中评 3 差评
		List<J> rows = new ArrayList<>();
		for (J c : comments(biz(d.get("business_id")))) {
			long st = c.n("stars");
			if (type == 0 || type == 1 && st >= 4 || type == 2 && st == 3 || type == 3 && st <= 2)
				rows.add(comment(c));
		}
		return page(rows, d);
	}

	Object promos(J d) {
		List<J> rows = new ArrayList<>();
		for (J p : t("promos")) {
			J b = find("businesses", "business_id", p.get("business_id"));
			if (b != null && (d.n("service_type") == 0 || p.n("service_type") == d.n("service_type")) && p.s("end_date").compareTo(date(now())) >= 0
					&& dist(d.f("latitude"), d.f("longitude"), b.f("latitude"), b.f("longitude")) <= NEARBY)
				rows.add(p.pick("discount_id", "business_id", "title", "begin_date", "end_date").with("head_pic_url", url("UploadPic/" + b.s("photo")),
						"business_name", b.s("name"), "distance", dist(d.f("latitude"), d.f("longitude"), b.f("latitude"), b.f("longitude"))));
		}
		return page(sorted(rows, "distance", false), d);
	}

	Object promoInfo(J d) throws Err {
		J p = get("promos", "discount_id", d.get("discount_id"), "优惠信息不存在");
		J b = biz(p.get("business_id"));
		return p.pick("discount_id", "business_id", "title", "begin_date", "end_date", "content").with("business_name", b.s("name"), "head_pic_url",
				url("UploadPic/" + b.s("photo")));
	}

	// ===================================================== 订单、邦币、会员卡
	/** 下单：1 买邦币、2 支付宝买卡（只生成订单，付款在外部）；3 邦币买卡（当场扣款发卡）；4 商家预约；5 不指定商家的预约 */
	Object generateOrder(J d) throws Err {
		long type = d.n("order_type"), now = now(), at = 0;
		J det = d.o("order_detail"), u = find("users", "user_id", d.get("user_id"));
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++seq % 10000);
		J o = d.pick("business_id", "service_type").with("order_number", no, "order_type", type, "state", 0L, "time", now, "detail", det, "out_date", "");
		if (type == 1) {
			must(det.f("pay_money") > 0, "请输入购买金额");
			o.put("pay_money", det.f("pay_money"));
		} else if (type == 2 || type == 3) {
			J lv = get("levels", "card_type_id", det.get("card_type_id"), "会员卡类型不存在");
			o.putAll(lv.pick("card_type_id").with("pay_money", lv.f("card_money")));
			if (type == 3) {
				must(u != null, "用户不存在");
				checkCode(u.s("phone"), det.get("valid_code"));
				checkPay(u, det.get("pay_password"));
				must(u.f("money") >= lv.f("card_money"), "邦币余额不足");
				u.put("money", num(u.f("money") - lv.f("card_money")));
				o.put("state", 1L);
				issueCard(u, lv, "邦币购买");
			}
		} else if (type == 4) {
			J b = biz(d.get("business_id"));
			must(!det.s("order_time").isEmpty(), "请选择预约时间");
			for (J x : b.js("services"))
				if (x.n("business_service_type") == d.n("business_service_type"))
					o.put("item", x.s("service_desc"));
			at = parse(det.s("order_time"));
		} else
			must(type == 5 && d.n("service_type") >= 1 && d.n("service_type") <= 4, type == 5 ? "服务类型不正确" : "订单类型不正确");
		must(u != null, "用户不存在");
		if (type >= 4) {
			must(!det.s("license_plate").isEmpty(), "请选择车辆");
			o.put("out_date", date((at > 0 ? at : now) + 2 * 3600000L));
			if (type == 5)
				o.put("item", KIND_NAMES[(int) d.n("service_type")]);
		}
		o.put("user_id", u.get("user_id"));
		t("orders").add(o);
		return o.pick("order_number", "out_date");
	}

	/** 外部支付到账（测试钩子用） */
	boolean paid(String orderNumber) {
		J o = find("orders", "order_number", orderNumber), u = o == null ? null : find("users", "user_id", o.get("user_id"));
		J lv = o == null ? null : find("levels", "card_type_id", o.get("card_type_id"));
		if (u == null || o.n("state") == 1)
			return false;
		o.put("state", 1L);
		if (o.n("order_type") == 1)
			u.put("money", num(u.f("money") + o.f("pay_money")));
		else if (o.n("order_type") == 2 && lv != null)
			issueCard(u, lv, "支付宝购买");
		return true;
	}

	Object myOrders(J d) throws Err {
		long uid = me(d).n("user_id");
		List<J> rows = new ArrayList<>();
		for (J o : sorted(t("orders"), "time", true)) {
			long type = o.n("order_type"), state = o.s("out_date").compareTo(date(now())) < 0 ? 1 : 0;// 0 待服务 1 已过期
			if (o.n("user_id") != uid || type < 4)
				continue;
			J det = o.o("detail"), b = find("businesses", "business_id", o.get("business_id"));
			rows.add(m("business_name", b == null ? "未指定商家" : b.s("name"), "reserve_id", o.s("order_number"), "dimen_code_pic_url",
					url("qr_" + o.s("order_number") + ".png"), "reserve_date", det.containsKey("order_time") ? det.s("order_time") : date(o.n("time")),
					"item", o.s("item"), "reserve_state", state, "pay_type", type == 4 ? 3 : 5, "count", "1", "leave_message", det.s("content"),
					"out_date", o.s("out_date"), "license_plate", det.s("license_plate")));
		}
		return page(rows, d);
	}

	Object transfer(J d) throws Err {
		J u = me(d), to = user(d.get("to_user_id"));
		double money = d.f("transfer_money");
		must(to.s("phone").equals(d.s("to_user_phone")), "收款人手机号不符");
		must(u != to, "不能给自己转账");
		checkCode(u.s("phone"), d.get("valid_code"));
		checkPay(u, d.get("pay_password"));
		must(money > 0, "转账金额不正确");
		must(u.f("money") >= money, "邦币余额不足");
		u.put("money", num(u.f("money") - money));
		to.put("money", num(to.f("money") + money));
		t("transfers").add(d.pick("user_id", "to_user_id", "leave_message").with("money", num(money), "date", date(now())));
		return m();
	}

	/** 可购买/升级的会员卡：比当前有效卡更贵的等级 */
	Object levels(J d) throws Err {
		double cur = 0;
		for (J c : cards(me(d), true))
			cur = Math.max(cur, level(c).f("card_money"));
		List<J> rows = new ArrayList<>();
		for (J lv : sorted(t("levels"), "card_money", false))
			if (lv.f("card_money") > cur)
				rows.add(lv.pick("card_type_id", "card_name", "card_money", "days"));
		return rows;
	}

	Object queryCard(J d) throws Err {
		J c = find("cards", "member_card_id", d.get("member_card_id"));
		must(c != null && c.n("user_id") > 0, "会员卡不存在");
		return c.pick("member_card_id", "active_date", "out_date", "buy_type").with("card_name", level(c).s("card_name"), "right", level(c).l("right"));
	}

	Object bindCard(J d) throws Err {
		J u = me(d), c = find("cards", "member_card_id", d.get("member_card_id"));
		must(c != null, "卡号不存在");
		must(c.n("user_id") == 0, "该卡已被绑定");
		must(c.s("card_password").equals(d.s("card_password")), "卡密码错误");
		activate(c, u, level(c), "实体卡绑定");
		return m();
	}

	private void issueCard(J u, J lv, String buyType) {
		long no = nextId("cards", "card_no");
		J c = m("member_card_id", S(90000000 + no), "card_no", no, "card_type_id", lv.get("card_type_id"), "card_password", "");
		t("cards").add(c);
		activate(c, u, lv, buyType);
	}

	private void activate(J c, J u, J lv, String buyType) {
		c.putAll(m("user_id", u.get("user_id"), "active_date", date(now()), "out_date", date(now() + lv.n("days") * 86400000L), "buy_type", buyType));
	}

	private J level(J card) {
		J lv = find("levels", "card_type_id", card.get("card_type_id"));
		return lv == null ? m() : lv;
	}

	private List<J> cards(J u, boolean activeOnly) {
		List<J> l = new ArrayList<>();
		for (J c : t("cards"))
			if (c.n("user_id") == u.n("user_id") && (!activeOnly || c.s("out_date").compareTo(date(now())) > 0))
				l.add(c);
		return l;
	}

	// ===================================================== GET：版本检查、地图周边检索
	J version() {
		J v = sv.conf("version");
		return m("version_code", v.n("version_code"), "desc", v.s("desc"), "app_url", url(v.get("app_url")));
	}

	/** 周边检索：filter 字段为 1、在 radius 米内的商家，认证的在前，再按距离 */
	J geosearch(J q) {
		String[] loc = (q.s("location") + ",0").split(",");
		double radius = q.containsKey("radius") ? q.f("radius") : 5000;
		String key = q.s("filter").split(":")[0];
		List<J> rows = new ArrayList<>();
		for (J b : t("businesses")) {
			long dist = dist(D(loc[1]), D(loc[0]), b.f("latitude"), b.f("longitude"));
			List<Object> at = new ArrayList<>();
			at.add(b.f("longitude"));
			at.add(b.f("latitude"));
			if ((key.isEmpty() || b.n(key) == 1) && dist <= radius)
				rows.add(b.pick("address", "photo", "business_id").with("isauthenticate", b.n("isauthenticate"), "location", at, "title", b.s("name"), "stars", stars(b),
						"distance", dist));
		}
		rows = sorted(sorted(rows, "distance", false), "isauthenticate", true);
		List<J> pg = page(rows, q.containsKey("page_size") ? q : q.with("page_size", 10));
		return m("status", 0, "message", "ok", "size", pg.size(), "total", rows.size(), "contents", pg);
	}

	// ===================================================== 数据辅助
	private List<J> t(String name) {
		return sv.t(name);
	}

	private J find(String table, String key, Object v) {
		for (J x : t(table))
			if (x.s(key).equals(S(v)))
				return x;
		return null;
	}

	private long nextId(String table, String key) {
		long max = 0;
		for (J x : t(table))
			max = Math.max(max, x.n(key));
		return max + 1;
	}

	private J me(J d) throws Err {
		return user(d.get("user_id"));
	}

	private J get(String table, String key, Object v, String msg) throws Err {
		J x = find(table, key, v);
		must(x != null, msg);
		return x;
	}

	private J user(Object id) throws Err {
		return get("users", "user_id", id, "用户不存在");
	}

	private J biz(Object id) throws Err {
		return get("businesses", "business_id", id, "商家不存在");
	}

	/** 按账号或手机号找用户 */
	private J account(String acc) {
		J u = find("users", "account", acc);
		return u != null || acc.isEmpty() ? u : find("users", "phone", acc);
	}

	private void checkCode(String phone, Object code) throws Err {
		must(!S(code).isEmpty() && S(code).equals(sv.codes.get(phone)), "验证码错误");
	}

	private static void checkPay(J u, Object pwd) throws Err {
		must(!u.s("pay_password").isEmpty(), "请先设置支付密码");
		must(u.s("pay_password").equals(S(pwd)), "支付密码错误");
	}

	/** 默认车辆（没有则 null） */
	private static J car(J u) {
		for (J c : u.js("vehicle_info"))
			if (c.n("isdefault") == 1)
				return c;
		return null;
	}

	private J userData(J u) {
		long uid = u.n("user_id"), days = 0;
		int unread = 0, fans = 0;
		for (J ses : t("sessions"))
			for (J msg : t("messages"))
				unread += has(ses.l("members"), uid) && msg.n("session_id") == ses.n("session_id") && !has(msg.l("read"), uid) ? 1 : 0;
		for (J o : t("users"))
			fans += has(o.l("follows"), uid) ? 1 : 0;
		String level = "普通会员", out = "";
		double best = -1;
		List<J> mc = new ArrayList<>();
		for (J c : cards(u, false)) {
			J lv = level(c);
			long a = parse(c.s("active_date")), e = parse(c.s("out_date"));
			mc.add(c.pick("member_card_id", "out_date").with("card_name", lv.s("card_name")));
			days += Math.max(0, (Math.min(now(), e) - a) / 86400000L);
			out = c.s("out_date").compareTo(out) > 0 ? c.s("out_date") : out;
			if (e > now() && lv.f("card_money") > best) {
				best = lv.f("card_money");
				level = lv.s("card_name");
			}
		}
		return u.pick("user_id", "phone", "nickname", "email").with("head_photo", url(u.get("head_photo")), "member_level", level,
				"score", u.n("score"), "offline_msg_count", unread, "my_fans", fans, "my_attentions", u.l("follows").size(), "money", num(u.f("money")),
				"have_pay_password", u.s("pay_password").isEmpty() ? 0 : 1, "member_date", days, "out_member_date", out, "vehicle_info", u.l("vehicle_info"),
				"member_card", mc);
	}

	/** 话题/回复/评论（TopicData、ReplyData、ReReplyData 共用这一形状） */
	private J topic(J tp) {
		J u = find("users", "user_id", tp.get("topic_user_id"));
		u = u == null ? m() : u;
		J car = car(u);
		return tp.pick("topic_id", "chat_group_id", "topic_user_id", "content").with("topic_user_photo_url", url(u.get("head_photo")), "topic_nickname",
				u.s("nickname"), "topic_sex", u.s("sex"), "car_type", car == null ? "" : car.s("vehicle_model"), "drive_years", S(u.n("drive_years")),
				"pic_url", url(tp.get("pic")), "voice_url", url(tp.get("voice")), "voice_length", S(tp.n("voice_length")), "topic_time", ago(tp.n("time")),
				"comment_number", S(children(tp.n("topic_id")).size()), "share_number", S(tp.n("share_number")));
	}

	private List<J> children(long parent) {
		List<J> l = new ArrayList<>();
		for (J tp : t("topics"))
			if (tp.n("parent_id") == parent)
				l.add(tp);
		return sorted(l, "time", false);
	}

	private List<J> comments(J b) {
		List<J> l = new ArrayList<>();
		for (J c : t("comments"))
			if (c.n("business_id") == b.n("business_id"))
				l.add(c);
		return sorted(l, "time", true);
	}

	private static J comment(J c) {
		return c.pick("nickname", "vehicle_type", "stars", "content").with("comment_date", date(c.n("time")));
	}

	/** 商家星级：有评价时取评价的平均分 */
	private long stars(J b) {
		List<J> cs = comments(b);
		double sum = 0;
		for (J c : cs)
			sum += c.n("stars");
		return cs.isEmpty() ? b.n("stars") : Math.round(sum / cs.size());
	}

	/** base64 存成文件，返回文件名（没有内容时为空串） */
	private String save(Object base64, String name) throws Err {
		if (S(base64).trim().isEmpty())
			return "";
		try {
			sv.files.put(name, Base64.getMimeDecoder().decode(S(base64)));
		} catch (IllegalArgumentException e) {
			throw new Err("文件数据有误");
		}
		return name;
	}

	private String url(Object name) {
		String v = S(name);
		return v.isEmpty() || v.startsWith("http") ? v : sv.base + "files/" + v;
	}
}
