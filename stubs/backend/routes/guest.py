# Stand-in routes for the hotel guest's concierge (QR key / room passcode check, in-house amenity requests,
# complaint and inquiry chats) and for paying an outlet with reward credit (epayment pending -> password or SMS
# TAC -> confirm; pending transfers an outlet sends, approved or rejected). Data: data/guest.json.
# A valid key or passcode opens a concierge session in state "login_concierge_sessions" (data/login.json's list);
# an amenity request needs a session on that room. Payments lower the user's "token" (credit). TACs are random
# and go to state "login_outbox" (read them at /stub/outbox?to=<telno>); the payment password is the user's
# "payment_password" (set_payment_password), else "reward_pay_passwords"[user id], else the sign-in password.
# A complaint's bookings are the hotel routes' "booking_hotel_bookings". Served here:
#   /hotelbookingdev/hotel/ form=RequestApps action=checkKey checkPasscode complimentaryList addRequest requestDetail
#       cancelRequest | form=HotelApps action=verifyKey | form=ChatApps action=requestlist complainlist chatList
#       chatDetail sendMessage review complimentaryList | form=MiscApps action=readNotification
#   /hotelbookingdev/uploads/chat/<file> (chat photos)
#   /ios/epayment.php action=outlet secure_key pending token resend confirm delete list ipay88 (a pending with
#       company_id/type is a hotel booking's and the secure keys of those are left to the hotel routes)
#   /ios/pending_transfer.php
import datetime, secrets

from common import AGENT_ERROR, KEY_ERROR, form_is, user_by_agent, user_by_key
from deals import new_code, now, num, send_sms, values

CHAT_IMAGES = "https://chat.example/hotelbookingdev/uploads/chat/"


def day(offset):
    return (datetime.date.today() + datetime.timedelta(days=offset)).isoformat()


def hotel_of(state, hotel_id, company_id=None):
    h = state["guest_hotels"].get(hotel_id)
    return h if h and (company_id is None or h["company_id"] == company_id) else None


# ---- concierge sessions
def open_session(state, user, hotel_id, room_no, from_day, to_day):
    sessions = state.setdefault("login_concierge_sessions", [])
    sessions[:] = [s for s in sessions if not (s["idcus"] == user["idcus"] and s["hotel_id"] == hotel_id)]
    sessions.append({"idcus": user["idcus"], "company_id": state["guest_hotels"][hotel_id]["company_id"],
                     "hotel_id": hotel_id, "room_no": room_no, "from_day": from_day, "to_day": to_day})


def session(state, user, hotel_id):
    return next((s for s in state.get("login_concierge_sessions", []) if s["idcus"] == user["idcus"]
                 and s["hotel_id"] == hotel_id and s["from_day"] <= 0 <= s["to_day"]), None)


def check_key(req, room_key):
    """checkKey (a room's QR, room_key True) and verifyKey (the hotel's QR): the key must be in the data,
    current, for that room, and the stay dates the guest picked must lie within its validity."""
    user = user_by_agent(req.state, req.get("agent"))
    if not user:
        return {"error_message": AGENT_ERROR}
    h = hotel_of(req.state, req.get("hotel_id"))
    key = next((k for k in (h or {}).get("keys", []) if k["qr_key"] == req.get("qr_key")
                and (k["room_no"] == req.get("room_no") if room_key else not k["room_no"])), None)
    if not key or not key["from_day"] <= 0 <= key["to_day"]:
        return {"error_message": "QR code expired"}
    for name in ("date_from", "date_to"):
        if req.get(name) and not day(key["from_day"]) <= req.get(name) <= day(key["to_day"]):
            return {"error_message": "QR code expired"}
    old = session(req.state, user, req.get("hotel_id"))
    room = key["room_no"] or (old["room_no"] if old else "")
    open_session(req.state, user, req.get("hotel_id"), room, key["from_day"], key["to_day"])
    return {"result": {"status": "valid", "hotel_id": req.get("hotel_id"), "room_no": room,
                       "date_from": day(key["from_day"]), "date_to": day(key["to_day"])}}


def check_passcode(req):
    user = user_by_agent(req.state, req.get("agent"))
    if not user:
        return {"error_message": AGENT_ERROR}
    h = hotel_of(req.state, req.get("hotel_id"))
    if not h or not any(r["room_no"] == req.get("room_no") and r["passcode"] == req.get("passcode") for r in h["rooms"]):
        return {"error_message": "Invalid passcode or room number"}
    old = session(req.state, user, req.get("hotel_id"))
    span = (old["from_day"], old["to_day"]) if old else (0, 0)
    open_session(req.state, user, req.get("hotel_id"), req.get("room_no"), *span)
    return {"result": {"status": "valid", "hotel_id": req.get("hotel_id"), "room_no": req.get("room_no")}}


# ---- amenity requests (state "guest_requests")
def complimentary_list(req):
    h = hotel_of(req.state, req.get("hotel_id"), req.get("company_id"))
    if not h:
        return {"error": "Hotel not found"}
    return {"result": [dict(c) for c in h["complimentary"]]}


def picked_items(req, h):
    """The comp_id[]/qty[] pairs of a form as requested items, or an error text."""
    items = []
    for comp_id, qty in zip(values(req, "comp_id[]"), values(req, "qty[]")):
        c = next((c for c in h["complimentary"] if c["comp_id"] == comp_id), None)
        qty = int(num(qty))
        if not c:
            return "Item not found"
        if not 0 < qty <= c["max"]:
            return "You may request up to %d of %s" % (c["max"], c["name"])
        items.append({"comp_id": comp_id, "name": c["name"], "feature_img": c["feature_img"], "price": c["price"],
                      "quantity": qty})
    return items or "Please choose at least 1 item"


def add_request(req):
    state = req.state
    user = user_by_agent(state, req.get("agent"))
    if not user:
        return {"error_message": AGENT_ERROR}
    h = hotel_of(state, req.get("hotel_id"), req.get("company_id"))
    s = session(state, user, req.get("hotel_id")) if h else None
    if not s or not s["room_no"] or s["room_no"] != req.get("room_no"):
        return {"error_message": "Please scan your room QR code first"}
    items = picked_items(req, h)
    if isinstance(items, str):
        return {"error_message": items}
    rid = str(max([int(r["request_id"]) for r in state["guest_requests"]] + [500]) + 1)
    state["guest_requests"].append({"request_id": rid, "idcus": user["idcus"], "company_id": h["company_id"],
                                    "hotel_id": req.get("hotel_id"), "room_no": req.get("room_no"),
                                    "status": "pending", "date_insert": now(), "date_update": now(), "items": items})
    return {"result": {"request_id": rid, "status": "pending"}}


def my_request(req):
    user = user_by_agent(req.state, req.get("agent"))
    r = next((r for r in req.state["guest_requests"] if r["request_id"] == req.get("request_id")), None)
    if not user:
        return None, AGENT_ERROR
    return (r, None) if r and r["idcus"] == user["idcus"] else (None, "Request not found")


def request_detail(req):
    r, error = my_request(req)
    if error:
        return {"error": error}
    return {"result": {"request_id": r["request_id"], "hotel_id": r["hotel_id"], "room_no": r["room_no"],
                       "status": r["status"], "date_insert": r["date_insert"],
                       "complimentary": [dict(i) for i in r["items"]]}}


def cancel_request(req):
    r, error = my_request(req)
    if error:
        return {"error_message": error}
    if r["status"] not in ("pending", "seen"):
        return {"error_message": "This request is already " + r["status"]}
    r.update({"status": "cancelled", "date_update": now()})
    return {"result": {"status": "cancelled"}}


# ---- chats (state "guest_chats"; types general, complain, request)
def chat_type(kind):
    return "request" if kind == "booking" else kind


def my_chat(state, user, convo_id):
    return next((c for c in state["guest_chats"] if c["convo_id"] == convo_id and c["idcus"] == user["idcus"]), None)


def stays(state, user, hotel_id):
    """The user's bookings at the hotel (the hotel booking routes' "booking_hotel_bookings")."""
    return [b for b in state.get("booking_hotel_bookings", []) if b["user"] == user["idcus"] and b["hotel_id"] == hotel_id]


def stay_view(state, b):
    hotel = next((h for h in state.get("booking_hotels", []) if h["hotel_id"] == b["hotel_id"]), {})
    room = next((r["name"] for r in hotel.get("rooms", []) if r["room_id"] == b.get("room_id")), "")
    return {"booking_number": b["booking_number"], "date_from": b["date_from"], "date_to": b["date_to"],
            "booking_id": b["booking_id"], "status": b["status"], "date_booking": b["date_booking"], "room_list": room}


def hotel_chat_list(req):
    """requestlist / complainlist: the company's hotels with the user's bookings and their conversations."""
    state, kind = req.state, "request" if req.get("action") == "requestlist" else "complain"
    user = user_by_agent(state, req.get("agent"))
    if not user:
        return {"error_message": AGENT_ERROR}
    chats = [c for c in state["guest_chats"] if c["idcus"] == user["idcus"] and c["type"] == kind]
    result = []
    for hotel_id, h in sorted(state["guest_hotels"].items()):
        if h["company_id"] != req.get("company_id"):
            continue
        item = {"hotel_id": hotel_id, "hotel_name": h["name"], "booking_list": []}
        own = next((c for c in chats if c["hotel_id"] == hotel_id and not c["booking_id"]), None)
        if own:
            item.update({"convo_id": own["convo_id"], "unread": own["unread"]})
        for s in stays(state, user, hotel_id):
            b = stay_view(state, s)
            c = next((c for c in chats if c["booking_id"] == s["booking_id"]), None)
            if c:
                b.update({"convo_id": c["convo_id"], "unread": c["unread"]})
            item["booking_list"].append(b)
        result.append(item)
    return {"result": result}


def chat_list(req):
    state = req.state
    user = user_by_agent(state, req.get("agent"))
    if not user:
        return {"error": AGENT_ERROR}
    company = req.get("company_id")
    result = {"qr_request": {"list": [
        {"request_id": r["request_id"], "date_insert": r["date_insert"], "status": r["status"],
         "date_update": r["date_update"], "room_no": r["room_no"],
         "hotel": {"hotel_id": r["hotel_id"], "name": state["guest_hotels"][r["hotel_id"]]["name"]}}
        for r in state["guest_requests"] if r["idcus"] == user["idcus"] and r["company_id"] == company]}}
    for kind in ("request", "complain", "general"):
        rows = []
        for c in state["guest_chats"]:
            if c["idcus"] != user["idcus"] or c["company_id"] != company or c["type"] != kind:
                continue
            desc = {"hotel_id": c["hotel_id"], "hotel_name": state["guest_hotels"][c["hotel_id"]]["name"]}
            stay = next((stay_view(state, s) for s in stays(state, user, c["hotel_id"])
                         if s["booking_id"] == c["booking_id"]), None)
            if kind == "request" or stay:
                desc.update({"room_list": stay["room_list"] if stay else "",
                             "booking_number": stay["booking_number"] if stay else ""})
            rows.append({"convo_id": c["convo_id"], "date_insert": c["date_insert"], "status": c["status"],
                         "date_update": c["date_update"], "unread": c["unread"], "description": desc})
        result[kind] = {"list": rows}
    return {"result": result}


def chat_detail(req):
    user = user_by_agent(req.state, req.get("agent"))
    c = my_chat(req.state, user, req.get("convo_id")) if user else None
    if not c:
        return {"error": AGENT_ERROR if not user else "Conversation not found"}
    return {"result": [dict(m) for m in c["messages"]]}


def send_message(req):
    state = req.state
    user = user_by_agent(state, req.get("agent"))
    if not user:
        return {"error_message": AGENT_ERROR}
    kind = req.get("type")
    if kind == "reply":
        c = my_chat(state, user, req.get("convo_id"))
        if not c:
            return {"error_message": "Conversation not found"}
        if c["status"] != "1":
            return {"error_message": "Chat Closed"}
    else:
        kind, booking = chat_type(kind), req.get("booking_id")
        h = hotel_of(state, req.get("hotel_id"), req.get("company_id"))
        if kind not in ("general", "complain", "request") or not h:
            return {"error_message": "Hotel not found"}
        if booking and not any(s["booking_id"] == booking for s in stays(state, user, req.get("hotel_id"))):
            return {"error_message": "Booking not found"}
        c = next((c for c in state["guest_chats"] if c["idcus"] == user["idcus"] and c["type"] == kind
                  and c["hotel_id"] == req.get("hotel_id") and c["booking_id"] == booking and c["status"] == "1"), None)
        if not c:
            c = {"convo_id": str(max([int(x["convo_id"]) for x in state["guest_chats"]] + [600]) + 1),
                 "idcus": user["idcus"], "company_id": h["company_id"], "hotel_id": req.get("hotel_id"),
                 "booking_id": booking, "type": kind, "status": "1", "unread": 0, "rating": "",
                 "date_insert": now(), "date_update": now(), "messages": []}
            state["guest_chats"].append(c)
    items = []
    if values(req, "comp_id[]"):
        items = picked_items(req, state["guest_hotels"][c["hotel_id"]])
        if isinstance(items, str):
            return {"error_message": items}
    urls = []
    for name, filename, data in req.file_list:
        stored = "%s-%d-%s" % (c["convo_id"], len(state["guest_chat_images"]) + 1, secrets.token_hex(3) + ".jpg")
        state["guest_chat_images"][stored] = data
        urls.append(CHAT_IMAGES + stored)
    if not (req.get("description") or items or urls):
        return {"error_message": "Please type a message"}
    c["messages"].append({"author": (user["fname"] + " " + user["lname"]).strip(), "author_role": "customer",
                          "description": req.get("description"), "date_insert": now(), "date_update": now(),
                          "attachment": {"format": "image", "url": urls} if urls else [], "complimentary": items})
    c["date_update"] = now()
    return {"result": {"convo_id": c["convo_id"], "status": "sent"}}


def review(req):
    user = user_by_agent(req.state, req.get("agent"))
    c = my_chat(req.state, user, req.get("convo_id")) if user else None
    rating = num(req.get("rating"), -1)
    if not c or not 0 <= rating <= 100:
        return {"result": {"error": "Conversation not found" if not c else "Invalid rating"}}
    c["rating"] = rating
    return {"result": {"status": "OK"}}


def read_notification(req):
    user = user_by_agent(req.state, req.get("agent"))
    c = my_chat(req.state, user, req.get("id")) if user else None
    if not c:
        return {"error": AGENT_ERROR if not user else "Conversation not found"}
    c["unread"] = 0
    return {"result": {"status": "OK"}}


def chat_image(req):
    data = req.state["guest_chat_images"].get(req.path.rsplit("/", 1)[-1])
    return (200, data, "image/jpeg") if data is not None else None


def hotel_forms(req):
    action = req.get("action")
    if form_is(req, "RequestApps"):
        handler = {"checkKey": lambda r: check_key(r, True), "checkPasscode": check_passcode,
                   "complimentaryList": complimentary_list, "addRequest": add_request,
                   "requestDetail": request_detail, "cancelRequest": cancel_request}.get(action)
    elif form_is(req, "HotelApps"):
        handler = (lambda r: check_key(r, False)) if action == "verifyKey" else None
    elif form_is(req, "ChatApps"):
        handler = {"requestlist": hotel_chat_list, "complainlist": hotel_chat_list, "chatList": chat_list,
                   "chatDetail": chat_detail, "sendMessage": send_message, "review": review,
                   "complimentaryList": complimentary_list}.get(action)
    elif form_is(req, "MiscApps"):
        handler = read_notification if action == "readNotification" else None
    else:
        handler = None
    return handler(req) if handler else None


# ---- pay with rewards (state "reward_payments": epayments and transfers, pending / approve / reject)
def outlet(state, outlet_id):
    return next((o for o in state["reward_outlets"] if o["outlet_id"] == outlet_id), None)


def outlet_view(o):
    return {"outlet_id": o["outlet_id"], "name": o["name"], "address": o["address"], "state": o["state"],
            "city": o["city"], "calculation": o["calculation"], "min_spend": o["min_spend"], "token_plan": o["token_plan"]}


def pending_of(state, user):
    return next((p for p in state["reward_payments"] if p["idcus"] == user["idcus"] and p["source"] == "epayment"
                 and p["status"] == "pending"), None)


def by_secure_key(state, key):
    return next((p for p in state["reward_payments"] if key and p["secure_key"] == key and p["source"] == "epayment"),
                None)


def send_tac(state, user, payment):
    payment["tac"] = new_code()
    send_sms(state, user, "Your payment TAC is " + payment["tac"], payment["tac"])


def check_secret(state, user, payment, req):
    """The payment password or the last TAC sent for this payment; an error text when wrong."""
    if "password" in req.fields:
        password = user.get("payment_password") or state["reward_pay_passwords"].get(user["idcus"], user["passwd"])
        return None if req.get("password") == password else "Invalid password"
    return None if payment["tac"] and req.get("tac") == payment["tac"] else "Invalid TAC"


def approve(user, payment):
    if payment["token"] > float(user["token"]):
        return "Insufficient credit"
    user["token"] = round(float(user["token"]) - payment["token"], 2)
    payment.update({"status": "approve", "date": now(), "status_token": 1})
    return None


def epayment(req):
    state, action = req.state, req.get("action")
    if action == "outlet":
        o = outlet(state, req.get("outlet_id"))
        if not o and any(h.get("outlet_id") == req.get("outlet_id") for h in state.get("booking_hotels", [])):
            return None  # a hotel's outlet
        return {"outlet": outlet_view(o)} if o else {"error": "Invalid outlet"}
    if action in ("secure_key", "pending", "list"):
        if action == "pending" and (req.get("company_id") or req.get("type")):
            return None  # a hotel booking paid with rewards
        user = user_by_key(state, req.get("access_key"))
        if not user:
            return {"error": KEY_ERROR}
        return {"secure_key": pending_state, "pending": new_pending, "list": history}[action](req, user)
    if action in ("token", "resend", "confirm", "delete", "ipay88"):
        p = by_secure_key(state, req.get("secure_key"))
        if not p:
            return None  # not a payment of these routes (a hotel booking's, or cancelled)
        if p["status"] != "pending":
            return {"error": "Transaction already completed"}
        user = next(u for u in state["users"] if u["idcus"] == p["idcus"])
        return {"token": verify, "resend": resend, "confirm": confirm, "delete": delete, "ipay88": gateway}[action](
            req, user, p)
    return None


def pending_state(req, user):
    p = pending_of(req.state, user)
    if not p and any(h["user"] == user["idcus"] and h["status"] == "pending"
                     for h in req.state.get("booking_reward_payments", {}).values()):
        return None  # the user's pending payment is a hotel booking's
    if not p:
        return {"success": "no pending transaction"}
    return {"success": "pending transaction exist", "secure_key": p["secure_key"], "bill_no": p["bill_no"],
            "spend_amount": p["amount"], "total_token": p["token"], "total_cash": p["cash"],
            "total_online_payment": p["online_payment"], "status_token": p["status_token"],
            "status_online_payment": p["status_online_payment"], "status_cash": p["status_cash"],
            "outlet": outlet_view(outlet(req.state, p["outlet_id"]))}


def new_pending(req, user):
    state = req.state
    o = outlet(state, req.get("outlet_id"))
    amount, token = num(req.get("amount")), num(req.get("token"))
    cash, online = num(req.get("cash")), num(req.get("online_payment"))
    if not o:
        return {"error": "Invalid outlet"}
    if pending_of(state, user):
        return {"error": "Please complete or cancel your pending transaction first"}
    if amount <= 0 or min(token, cash, online) < 0 or abs(token + cash + online - amount) > 0.005:
        return {"error": "Invalid amount"}
    if token > float(user["token"]):
        return {"error": "Insufficient credit"}
    p = {"id": str(max(int(x["id"]) for x in state["reward_payments"] + [{"id": "8000"}]) + 1), "idcus": user["idcus"],
         "source": "epayment", "outlet_id": o["outlet_id"], "bill_no": req.get("bill_no"), "amount": amount,
         "token": token, "cash": cash, "online_payment": online, "status": "pending", "date": now(),
         "secure_key": secrets.token_hex(12), "status_token": 0 if token else 1, "status_online_payment": 0,
         "status_cash": 1 if cash else 0, "tac": ""}
    state["reward_payments"].append(p)
    if token:
        send_tac(state, user, p)
    return {"success": "pending transaction created", "secure_key": p["secure_key"], "tac": "sent" if token else "",
            "outlet": outlet_view(o)}


def verify(req, user, p):
    error = check_secret(req.state, user, p, req)
    if error:
        return {"error": error}
    if p["token"] > float(user["token"]):
        return {"error": "Insufficient credit"}
    p["status_token"] = 1
    return {"success": "verified"}


def resend(req, user, p):
    if not p["token"] or p["status_token"]:
        return {"error": "No TAC needed"}
    send_tac(req.state, user, p)
    return {"success": "TAC sent"}


def confirm(req, user, p):
    if not p["status_token"]:
        return {"error": "Please verify with your password or TAC first"}
    if p["online_payment"] and not p["status_online_payment"]:
        return {"error": "Online payment not completed"}
    error = approve(user, p)
    return {"error": error} if error else {"success": "payment confirmed", "credit": "%.2f" % user["token"]}


def delete(req, user, p):
    req.state["reward_payments"].remove(p)
    return {"success": "transaction cancelled"}


def gateway(req, user, p):
    """ipay88 for the online part: the gateway answers unpaid."""
    return '<html><body><pre>{"error":"online payment failed"}</pre></body></html>'


def history(req, user):
    rows = [p for p in req.state["reward_payments"] if p["idcus"] == user["idcus"]
            and (not req.get("status") or p["status"] == req.get("status"))
            and (not req.get("start") or p["date"][:10] >= req.get("start"))
            and (not req.get("end") or p["date"][:10] <= req.get("end"))]
    rows.sort(key=lambda p: p["date"], reverse=req.get("sort") != "asc")
    out = []
    for p in rows:
        o = outlet(req.state, p["outlet_id"])
        out.append({"epay_trans_id": p["id"], "outlet_name": o["name"], "outlet_address": o["address"],
                    "outlet_state": o["state"], "outlet_city": o["city"], "bill_no": p["bill_no"],
                    "status": p["status"], "date": p["date"], "total_paid": p["amount"], "token": p["token"],
                    "online_payment": p["online_payment"], "cash": p["cash"]})
    return {"list": out}


def pending_transfer(req):
    """An outlet's payment requests: ?aKey lists them; ci=<id>&tac=1 sends a TAC; ap=1|0 approves (with password=
    or tac=) or rejects one."""
    state = req.state
    user = user_by_key(state, req.get("aKey"))
    if not user:
        return {"error": KEY_ERROR}
    mine = [p for p in state["reward_payments"] if p["idcus"] == user["idcus"] and p["source"] == "transfer"
            and p["status"] == "pending"]
    if not req.get("ci"):
        return {"transfer": [{"id": p["id"], "name": outlet(state, p["outlet_id"])["name"], "bill_number": p["bill_no"],
                              "date_transfer": p["date"], "address": outlet(state, p["outlet_id"])["address"],
                              "transfer_amount": p["token"], "total_paid": p["amount"], "token": p["token"],
                              "online_payment": p["online_payment"], "cash": p["cash"]} for p in mine]}
    p = next((p for p in mine if p["id"] == req.get("ci")), None)
    if not p:
        return {"error": "Transfer not found"}
    if "ap" not in req.fields:
        send_tac(state, user, p)
        return {"success": "TAC sent"}
    if req.get("ap") == "0":
        p.update({"status": "reject", "date": now()})
        return {"success": "Transfer rejected"}
    error = check_secret(state, user, p, req) or approve(user, p)
    return {"error": error} if error else {"success": "Transfer approved"}


ROUTES = [
    (r"/hotelbookingdev/hotel/(index\.php)?", hotel_forms),
    (r"/hotelbookingdev/uploads/chat/[\w.-]+", chat_image),
    (r"/ios/epayment\.php", epayment),
    (r"/ios/pending_transfer\.php", pending_transfer),
]
