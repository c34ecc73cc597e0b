# Stand-in routes for hotel booking (booking key, rooms, promo codes, extras, orders and their payment pages),
# the guest's hotel bookings (list, detail, cancel), paying a hotel booking with reward credits
# (/ios/epayment.php for the hotel's own payments only) and the hotel shuttle (/shuttle/api/).
# Data: data/hotel.json ("booking_hotels", "booking_promos", "booking_pay_passwords", "booking_hotel_bookings",
# "shuttle_routes", "shuttle_bookings"); booking keys and reward payments live in state at run time.
# Dates come in as dd-MM-yyyy and are stored and answered as yyyy-MM-dd. Payment gateways answer unpaid.
import datetime
import html
import secrets

from common import user_by_agent, user_by_key, AGENT_ERROR, KEY_ERROR

GATEWAY = "https://booking-gateway.example/hotelbookingdev/payment/"
LIVE = ("Unpaid", "Pay At Hotel", "Pending", "Confirmed")


def money(x):
    return "%.2f" % x


def parse_date(text):
    for fmt in ("%d-%m-%Y", "%Y-%m-%d"):
        try:
            return datetime.datetime.strptime(text, fmt).date()
        except (TypeError, ValueError):
            pass
    return None


def now_text():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def agent_user(req):
    return user_by_agent(req.state, req.get("agent"))


def find_hotel(state, hotel_id, company_id=""):
    return next((h for h in state["booking_hotels"] if h["hotel_id"] == hotel_id
                 and company_id in ("", h["company_id"])), None)


def find_room(hotel, room_id):
    return next((r for r in hotel["rooms"] if r["room_id"] == room_id), None)


def free_rooms(state, hotel, room, d1, d2):
    """Rooms of this type free on every night from d1 to d2 (the count less the live bookings)."""
    free = room["count"]
    day = d1
    while day < d2:
        taken = sum(b["room_qty"] for b in state["booking_hotel_bookings"]
                    if b["hotel_id"] == hotel["hotel_id"] and b["room_id"] == room["room_id"]
                    and b["status"] in LIVE and parse_date(b["date_from"]) <= day < parse_date(b["date_to"]))
        free = min(free, room["count"] - taken)
        day += datetime.timedelta(days=1)
    return max(free, 0)


def find_promo(state, code, company_id, d1, d2):
    """The promo of that exact code, valid for the company and the whole stay, with coupons left."""
    return next((p for p in state["booking_promos"] if code and p["code"] == code and p["company_id"] == company_id
                 and parse_date(p["date_from"]) <= d1 and d2 <= parse_date(p["date_to"])
                 and p["coupon_remain"] > 0), None)


def room_price(state, key, room):
    """(original, discount, final) of one room for the key's stay."""
    original = room["rate"] * (key["d2"] - key["d1"]).days
    promo = find_promo(state, key.get("promo"), key["company_id"], key["d1"], key["d2"])
    discount = round(original * promo["percent"] / 100.0, 2) if promo else 0.0
    return original, discount, original - discount


def extra_amount(extra, day, person):
    return extra["price"] if extra["per"] == "booking" else extra["price"] * day * person


# ---- booking key, rooms, promo codes, extras ----

def booking_key(req):
    """A fresh booking key for the hotel; a stale agent is refused."""
    hotel = find_hotel(req.state, req.get("hotel_id"), req.get("company_id"))
    if not hotel:
        return {"error_message": "Hotel not found"}
    user = None
    if req.get("agent") not in ("", "null"):
        user = agent_user(req)
        if not user:
            return {"error_message": AGENT_ERROR}
    key = "bk" + secrets.token_hex(8)
    req.state["booking_keys"][key] = {"company_id": hotel["company_id"], "hotel_id": hotel["hotel_id"],
                                      "user": user["idcus"] if user else None, "promo": None, "room_id": "",
                                      "room_qty": 0, "extras": {}, "d1": None, "d2": None}
    return {"result": {"booking_key": key}}


def open_key(req):
    """The booking key of the request, with the stay dates and promo code of the request applied.
    Returns (key, hotel, error answer)."""
    key = req.state["booking_keys"].get(req.get("booking_key"))
    if not key or key["hotel_id"] != req.get("hotel_id", key["hotel_id"]):
        return None, None, {"error_message": "Invalid booking key"}
    if key.get("booking_id"):
        return None, None, {"error_message": "This booking has already been placed"}
    d1, d2 = parse_date(req.get("date_from")), parse_date(req.get("date_to"))
    if not d1 or not d2 or d2 <= d1:
        return None, None, {"error_message": "Invalid dates"}
    key["d1"], key["d2"] = d1, d2
    if req.get("remove_code") == "1":
        key["promo"] = None
    elif req.get("promo_code"):
        # A code is taken only from a signed-in guest and only when it is valid; else it is refused.
        ok = key["user"] and find_promo(req.state, req.get("promo_code"), key["company_id"], d1, d2)
        key["promo"] = req.get("promo_code") if ok else None
    elif not find_promo(req.state, key["promo"], key["company_id"], d1, d2):
        key["promo"] = None
    return key, find_hotel(req.state, key["hotel_id"]), None


def promo_fields(state, key):
    promo = find_promo(state, key["promo"], key["company_id"], key["d1"], key["d2"])
    out = {"promo_code_used": "1" if promo else "0"}
    if promo:
        out["promo_detail"] = {"title": promo["title"], "description": promo["description"], "code": promo["code"]}
    return out


def price_json(original, discount, final):
    return {"original": money(original), "discount": money(discount), "final": money(final)}


def room_list(req):
    key, hotel, error = open_key(req)
    if error:
        return error
    rooms = []
    for room in hotel["rooms"]:
        free = free_rooms(req.state, hotel, room, key["d1"], key["d2"])
        if free > 0:
            rooms.append({"room_id": room["room_id"], "feature_img": room["feature_img"], "name": room["name"],
                          "description": room["description"], "currency": hotel["currency"], "count": free,
                          "people": room["people"], "feature_img_2": list(room["feature_img_2"]),
                          "price": price_json(*room_price(req.state, key, room))})
    result = {"room_list": rooms}
    result.update(promo_fields(req.state, key))
    if not rooms:
        result["room_list_date"] = other_dates(req.state, key, hotel)
    return {"result_2": result}


def other_dates(state, key, hotel):
    """The asked range and the same number of nights starting one to three days later."""
    nights = key["d2"] - key["d1"]
    out = {"selected_date": [], "other_date": []}
    for shift in range(4):
        d1 = key["d1"] + datetime.timedelta(days=shift)
        probe = dict(key, d1=d1, d2=d1 + nights)
        rooms = []
        for room in hotel["rooms"]:
            free = free_rooms(state, hotel, room, d1, d1 + nights)
            if free > 0:
                original, discount, final = room_price(state, probe, room)
                rooms.append({"featured_img_url": room["feature_img"], "name": room["name"],
                              "currency": hotel["currency"], "count": free,
                              "price": price_json(original, discount, final)})
        out["selected_date" if shift == 0 else "other_date"].append(
            {"date_from": d1.strftime("%d-%m-%Y"), "date_to": (d1 + nights).strftime("%d-%m-%Y"),
             "is_available": 1 if rooms else 0, "room_list": rooms})
    return out


def extra_list(req):
    """Takes the chosen room and quantity into the key; answers the hotel's extras and the room's price."""
    key, hotel, error = open_key(req)
    if error:
        return error
    room = find_room(hotel, req.get("room_id"))
    try:
        qty = int(req.get("room_qty") or 0)
    except ValueError:
        qty = 0
    if not room or qty < 1:
        return {"error_message": "Please choose a room"}
    free = free_rooms(req.state, hotel, room, key["d1"], key["d2"])
    if qty > free:
        return {"error_message": "Only %d room(s) left" % free}
    if key["room_id"] != room["room_id"]:
        key["extras"] = {}
    key["room_id"], key["room_qty"] = room["room_id"], qty
    original, discount, final = room_price(req.state, key, room)
    options = dict(hotel["payment_options"])
    if not key["user"]:
        options["token"] = options["pay_with_reward"] = "0"
    result = {"extra_list": [{"extra_id": e["extra_id"], "name": e["name"], "per": e["per"], "price": money(e["price"]),
                              "feature_img": list(e["feature_img"])} for e in hotel["extras"]],
              "room_price": [{"room_id": room["room_id"], "name": room["name"], "qty": qty,
                              "original": round(original, 2), "discount": discount, "final": round(final, 2)}],
              "payment_method": options}
    result.update(promo_fields(req.state, key))
    result["total"] = money(order_total(req.state, key, hotel)[3])
    return {"result": result}


def order_total(state, key, hotel):
    """(room total, extras total, discount, grand total) of the key's order."""
    room = find_room(hotel, key["room_id"])
    original, discount, final = room_price(state, key, room)
    extras = sum(extra_amount(e, *key["extras"][e["extra_id"]]) for e in hotel["extras"] if e["extra_id"] in key["extras"])
    return original * key["room_qty"], extras, discount * key["room_qty"], final * key["room_qty"] + extras


def handle_extra(req):
    key = req.state["booking_keys"].get(req.get("booking_key"))
    if not key or not key["room_id"] or key.get("booking_id"):
        return {"error_message": "Invalid booking key"}
    hotel = find_hotel(req.state, key["hotel_id"])
    extra = next((e for e in hotel["extras"] if e["extra_id"] == req.get("extra_id")), None)
    if not extra:
        return {"error_message": "Extra not found"}
    try:
        day, person = int(req.get("extra_day") or 0), int(req.get("extra_person") or 0)
    except ValueError:
        return {"error_message": "Invalid quantity"}
    if req.get("checked") == "1":
        people = find_room(hotel, key["room_id"])["people"] * key["room_qty"]
        if extra["per"] != "booking" and not (0 <= day <= (key["d2"] - key["d1"]).days and 0 <= person <= people):
            return {"error_message": "Invalid quantity"}
        key["extras"][extra["extra_id"]] = (day, person)
    else:
        key["extras"].pop(extra["extra_id"], None)
    room_total, extras, discount, total = order_total(req.state, key, hotel)
    return {"result": {"status": "OK", "extra_total": money(extras), "total": money(total)}}


def promo_code(req):
    """The promotions a signed-in guest can use for the company and stay: the first under result, all under result_2."""
    user = agent_user(req)
    if not user:
        return {"error_message": AGENT_ERROR}
    d1, d2 = parse_date(req.get("date_from")), parse_date(req.get("date_to"))
    promos = [p for p in req.state["booking_promos"] if d1 and d2 and
              find_promo(req.state, p["code"], req.get("company_id"), d1, d2)]
    if not promos:
        return {"error_message": "No promo code available"}
    rows = [{"title": p["title"], "description": p["description"], "code": p["code"], "date_from": p["date_from"],
             "date_to": p["date_to"], "coupon_remain": str(p["coupon_remain"]),
             "person_remain": str(p["person_remain"])} for p in promos]
    return {"result": rows[0], "result_2": rows}


# ---- orders and payment ----

def send_tac(req):
    key = req.state["booking_keys"].get(req.get("booking_key"))
    if not key or not key["user"]:
        return {"result": {"status": "FAILED", "message": "Invalid booking key or agent"}}
    key["tac"] = "%06d" % secrets.randbelow(1000000)
    return {"result": {"status": "OK", "message": "TAC sent"}}


def show_tac(req):
    """What the SMS would carry: the TAC of the booking key."""
    key = req.state["booking_keys"].get(req.get("booking_key"))
    if not key or not key.get("tac"):
        return {"result": {"status": "FAILED"}}
    return {"result": {"status": "OK", "tac": key["tac"]}}


def process_order(req):
    key = req.state["booking_keys"].get(req.get("booking_key"))
    if not key or not key["room_id"]:
        return {"error_message": "Invalid booking key"}
    if key.get("booking_id"):
        return {"error_message": "This booking has already been placed"}
    hotel = find_hotel(req.state, key["hotel_id"])
    room = find_room(hotel, key["room_id"])
    free = free_rooms(req.state, hotel, room, key["d1"], key["d2"])
    if key["room_qty"] > free:
        return {"error_message": "Only %d room(s) left" % free}
    method = req.get("payment_method")
    option = {"online": "credit_card" if req.get("payment_form") == "cc" else "online_banking",
              "pay_at_hotel": "pay_at_hotel", "pay_with_reward": "pay_with_reward", "token": "token"}.get(method)
    if not option or hotel["payment_options"][option] != "1":
        return {"error_message": "Payment method not available"}
    customer = {n: req.get(n) for n in ("title", "fname", "lname", "phone", "email", "hour", "minute", "notes")}
    if not (customer["fname"] and customer["phone"] and customer["email"]):
        return {"error_message": "Please fill in all required field"}
    user = next((u for u in req.state["users"] if u["idcus"] == key["user"]), None)
    if method in ("token", "pay_with_reward") and not user:
        return {"error_message": AGENT_ERROR}
    room_total, extras, discount, total = order_total(req.state, key, hotel)
    if method == "token":
        if not key.get("tac") or req.get("tac") != key["tac"]:
            return {"error_message": "Invalid TAC"}
        if user["token"] < total:
            return {"error_message": "Insufficient token"}
        user["token"] = round(user["token"] - total, 2)
    promo = find_promo(req.state, key["promo"], key["company_id"], key["d1"], key["d2"])
    if promo:
        promo["coupon_remain"] -= 1
    bookings = req.state["booking_hotel_bookings"]
    booking_id = str(max([int(b["booking_id"]) for b in bookings] + [5100]) + 1)
    booking = {"booking_id": booking_id, "booking_number": "BK" + booking_id, "user": key["user"],
               "company_id": hotel["company_id"], "hotel_id": hotel["hotel_id"], "room_id": room["room_id"],
               "room_qty": key["room_qty"], "date_from": key["d1"].isoformat(), "date_to": key["d2"].isoformat(),
               "extras": [{"extra_id": e["extra_id"], "name": e["name"], "day": key["extras"][e["extra_id"]][0],
                           "person": key["extras"][e["extra_id"]][1],
                           "amount": extra_amount(e, *key["extras"][e["extra_id"]])}
                          for e in hotel["extras"] if e["extra_id"] in key["extras"]],
               "price": {"room": room_total, "extra": extras, "discount": discount, "tax": 0.0, "total": total,
                         "deposit": total},
               "currency": hotel["currency"], "payment_method": option if method == "online" else method,
               "status": {"online": "Unpaid", "pay_at_hotel": "Pay At Hotel", "pay_with_reward": "Pending",
                          "token": "Confirmed"}[method],
               "date_booking": now_text(), "customer": customer, "review_id": "", "redeemed": False}
    bookings.append(booking)
    key["booking_id"] = booking_id
    if method == "token":
        return {"result": {"status": "OK", "booking_no": booking["booking_number"], "booking_id": booking_id}}
    if method == "pay_with_reward":
        return {"result": {"company_id": hotel["company_id"], "outlet_id": hotel["outlet_id"],
                           "booking_no": booking["booking_number"], "amount": total, "type": "hotel"}}
    if method == "pay_at_hotel":
        return page("Booking recorded", "<p>Booking %s at %s is recorded.</p><p>Please pay %s %s at the hotel.</p>"
                    % (booking["booking_number"], html.escape(hotel["name"]), money(total), hotel["currency"]))
    gateway = {"mol": "mol", "eghl": "eghl"}.get(hotel["payment_method"].lower(), "ipay88")
    fields = {"booking_no": booking["booking_number"], "amount": money(total), "currency": hotel["currency"],
              "method": option, "name": customer["fname"], "email": customer["email"]}
    inputs = "".join('<input type="hidden" name="%s" value="%s">' % (n, html.escape(v)) for n, v in fields.items())
    return page("Redirecting to payment", '<form id="pay" method="post" action="%s%s">%s</form>'
                '<script>document.getElementById("pay").submit();</script>' % (GATEWAY, gateway, inputs))


def page(title, body):
    return "<html><head><title>%s</title></head><body><h3>%s</h3>%s</body></html>" % (title, title, body)


def gateway(req):
    """MOL, eGHL and ipay88 stand-ins: no money moves, the booking stays unpaid."""
    booking = next((b for b in req.state["booking_hotel_bookings"]
                    if b["booking_number"] == req.get("booking_no")), None)
    if not booking:
        return 404, page("Payment failed", '<pre>{"error":"invalid"}</pre>')
    return page("Payment not completed", "<p>Booking %s, %s %s: status %s.</p>"
                '<pre>{"error":"online payment failed","status":"unpaid"}</pre>'
                % (booking["booking_number"], money(booking["price"]["total"]), booking["currency"],
                   booking["status"].lower()))


# ---- the guest's hotel bookings ----

def own_booking(req):
    user = agent_user(req)
    if not user:
        return None, {"error_message": AGENT_ERROR}
    booking = next((b for b in req.state["booking_hotel_bookings"] if b["booking_id"] == req.get("booking_id")
                    and b["user"] == user["idcus"]), None)
    if not booking:
        return None, {"error_message": "Booking not found"}
    return booking, None


def can_cancel(booking):
    return booking["status"] in LIVE and parse_date(booking["date_from"]) > datetime.date.today()


def booking_list(req):
    user = agent_user(req)
    if not user:
        return {"error_message": AGENT_ERROR}
    rows = []
    for b in sorted(req.state["booking_hotel_bookings"], key=lambda b: (b["date_booking"], int(b["booking_id"])),
                    reverse=True):
        if b["user"] != user["idcus"] or req.get("company_id") not in ("", b["company_id"]):
            continue
        hotel = find_hotel(req.state, b["hotel_id"])
        ended = parse_date(b["date_to"]) <= datetime.date.today()
        rows.append({"booking_id": b["booking_id"], "hotel_id": b["hotel_id"], "hotel_name": hotel["name"],
                     "company_id": b["company_id"], "date_from": b["date_from"], "date_to": b["date_to"],
                     "room_list": "%s x%d" % (find_room(hotel, b["room_id"])["name"], b["room_qty"]),
                     "status": b["status"], "date_booking": b["date_booking"], "post_id": hotel["post_id"],
                     "review_id": b["review_id"], "booking_number": b["booking_number"], "unread_review_reply": 0,
                     "allow_review": "1" if ended and b["status"] != "Cancelled" and not b["review_id"] else "0",
                     "price": {"currency": b["currency"], "total": b["price"]["total"],
                               "discount": b["price"]["discount"]}})
    return {"result": rows}


def booking_detail(req):
    booking, error = own_booking(req)
    if error:
        return error
    hotel = find_hotel(req.state, booking["hotel_id"])
    price = {n: money(v) for n, v in booking["price"].items()}
    redeem = booking["status"] in ("Confirmed", "Pay At Hotel") and parse_date(booking["date_to"]) >= datetime.date.today()
    return {"result": {
        "hotel_id": hotel["hotel_id"], "hotel_name": hotel["name"], "date_from": booking["date_from"],
        "date_to": booking["date_to"], "booking_number": booking["booking_number"],
        "payment_method": booking["payment_method"], "allow_cancel": 1 if can_cancel(booking) else 0, "price": price,
        "room_list": [{"room_id": booking["room_id"], "name": find_room(hotel, booking["room_id"])["name"],
                       "quantity": booking["room_qty"]}],
        "extra_list": [{"extra_id": e["extra_id"], "name": e["name"]} for e in booking["extras"]],
        "status": booking["status"], "date_booking": booking["date_booking"],
        "allow_redeem": 1 if redeem else 0, "already_redeem": 1 if booking["redeemed"] else 0,
        "qr_url_redeem": "https://hotel-api.example/hotelbookingdev/hotel/?form=bookingapps&action=redeem&booking_no=%s"
                         "&lat=<lat>&lng=<lng>" % booking["booking_number"]}}


def cancel_booking(req):
    booking, error = own_booking(req)
    if error:
        return error
    if not can_cancel(booking):
        return {"error_message": "This booking can no longer be cancelled"}
    booking["status"] = "Cancelled"
    for pay in req.state["booking_reward_payments"].values():
        if pay["booking_id"] == booking["booking_id"] and pay["status"] == "pending":
            pay["status"] = "deleted"
    return {"result": {"status": "OK"}}


def cancellation_policy(req):
    hotel = find_hotel(req.state, req.get("hotel_id"), req.get("company_id"))
    if not hotel:
        return {"error_message": "Hotel not found"}
    return {"result": {"cancellation_policy": hotel["cancellation_policy"]}}


HOTEL_ACTIONS = {
    "bookingapps": {"createbookingkey2": booking_key, "roomlist": room_list, "extralist": extra_list,
                    "bookingdetail": booking_detail, "cancelbooking": cancel_booking, "bookinglist": booking_list},
    "bookingapps2": {"roomlist": room_list, "extralist": extra_list, "handleextra": handle_extra},
    "miscapps": {"promocode": promo_code},
    "paymentapps2": {"processorder": process_order},
    "paymentapps": {"sendtokentac": send_tac, "tac": show_tac},
    "hotelapps": {"cancellationpolicy": cancellation_policy},
}


def hotel_forms(req):
    req.state.setdefault("booking_keys", {})
    req.state.setdefault("booking_reward_payments", {})
    handler = HOTEL_ACTIONS.get(req.get("form").lower(), {}).get(req.get("action").lower())
    return handler(req) if handler else None


# ---- paying a hotel booking with reward credits (/ios/epayment.php, the hotel's payments only) ----

def pay_password(state, user):
    return user.get("payment_password") or state["booking_pay_passwords"].get(user["idcus"], user["passwd"])


def epayment(req):
    payments = req.state.setdefault("booking_reward_payments", {})
    action = req.get("action")
    if action == "pending":
        booking = next((b for b in req.state["booking_hotel_bookings"]
                        if b["booking_number"] == req.get("bill_no")), None)
        if not booking:
            return None
        user = user_by_key(req.state, req.get("access_key"))
        if not user or user["idcus"] != booking["user"]:
            return {"error": KEY_ERROR}
        if booking["status"] != "Pending":
            return {"error": "Booking is not waiting for payment"}
        amount = booking["price"]["total"]
        if user["token"] < amount:
            return {"error": "Insufficient token balance"}
        hotel = find_hotel(req.state, booking["hotel_id"])
        secure_key = "sk" + secrets.token_hex(10)
        payments[secure_key] = {"user": user["idcus"], "booking_id": booking["booking_id"], "amount": amount,
                                "tac": "%06d" % secrets.randbelow(1000000), "status": "pending", "verified": False}
        return {"success": "pending transaction created", "secure_key": secure_key, "tac": payments[secure_key]["tac"],
                "outlet": {"name": hotel["name"], "address": hotel["address"]}}
    if action == "outlet":
        hotel = next((h for h in req.state["booking_hotels"] if h["outlet_id"] == req.get("outlet_id")), None)
        return {"outlet": {"name": hotel["name"], "address": hotel["address"], "min_spend": 0}} if hotel else None
    if action == "secure_key":
        user = user_by_key(req.state, req.get("access_key"))
        found = [(k, p) for k, p in payments.items() if user and p["user"] == user["idcus"] and p["status"] == "pending"]
        if not found:
            return None
        return {"success": "pending transaction exist", "secure_key": found[-1][0], "status_token": 0,
                "status_online_payment": 0, "status_cash": 0}
    pay = payments.get(req.get("secure_key"))
    if not pay or action not in ("token", "confirm", "resend", "delete", "ipay88"):
        return None
    if pay["status"] != "pending":
        return {"error": "Transaction is no longer pending"}
    user = next(u for u in req.state["users"] if u["idcus"] == pay["user"])
    booking = next(b for b in req.state["booking_hotel_bookings"] if b["booking_id"] == pay["booking_id"])
    if action == "token":
        if "password" in req.fields:
            ok = req.get("password") == pay_password(req.state, user)
        else:
            ok = req.get("tac") == pay["tac"]
        if not ok:
            return {"error": "Invalid password" if "password" in req.fields else "Invalid TAC"}
        pay["verified"] = True
        return {"success": "token verified"}
    if action == "confirm":
        if not pay["verified"]:
            return {"error": "Transaction not verified"}
        if user["token"] < pay["amount"]:
            return {"error": "Insufficient token balance"}
        user["token"] = round(user["token"] - pay["amount"], 2)
        pay["status"], booking["status"] = "confirmed", "Confirmed"
        return {"success": "transaction confirmed"}
    if action == "resend":
        pay["tac"] = "%06d" % secrets.randbelow(1000000)
        return {"success": "TAC sent", "tac": pay["tac"]}
    if action == "delete":
        pay["status"], booking["status"] = "deleted", "Cancelled"
        return {"success": "transaction deleted"}
    return page("ipay88", '<pre>{"error":"online payment failed","status":"unpaid"}</pre>')


# ---- hotel shuttle ----

def route_by_id(state, route_id, company_id=""):
    return next((r for r in state["shuttle_routes"] if r["route_id"] == route_id
                 and company_id in ("", r["company_id"])), None)


def free_seats(state, route, trip, date):
    taken = sum(b["total_seat"] for b in state["shuttle_bookings"] if b["route_id"] == route["route_id"]
                and b["trip_id"] == trip["trip_id"] and b["date"] == date and b["status"] != "Cancelled")
    return max(trip["total_seat"] - taken, 0)


def shuttle_property(req):
    """A property (hotel) has a shuttle service when some route starts from it."""
    route = next((r for r in req.state["shuttle_routes"] if r["company_id"] == req.get("company_id")
                  and r["property_id"] == req.get("property_id")), None)
    if not route:
        return {"message": "Property not found"}
    hotel = find_hotel(req.state, route["property_id"])
    return {"message": "Success", "result": {"property_id": route["property_id"], "company_id": route["company_id"],
                                             "name": hotel["name"] if hotel else ""}}


def shuttle_routes(req):
    groups = []
    for r in req.state["shuttle_routes"]:
        if r["company_id"] != req.get("company_id") or r["property_id"] != req.get("property_id"):
            continue
        group = next((g for g in groups if g["name"] == r["departure"]["name"]), None)
        if not group:
            group = {"name": r["departure"]["name"], "pick_up_point": [], "destination": []}
            groups.append(group)
        for p in r["departure"]["pick_up_point"]:
            if p["name"] not in group["pick_up_point"]:
                group["pick_up_point"].append(p["name"])
        group["destination"].append({"name": r["destination"]["name"], "route_id": r["route_id"],
                                     "drop_off_point": [p["name"] for p in r["destination"]["drop_off_point"]]})
    if not groups:
        return {"message": "No route found", "result": {"route": []}}
    return {"message": "Success", "result": {"route": groups}}


def shuttle_trips(req):
    route = route_by_id(req.state, req.get("route_id"), req.get("company_id"))
    date = parse_date(req.get("date"))
    if not route or not date:
        return {"message": "Route not found" if not route else "Invalid date"}
    trips = []
    for t in route["trips"]:
        start = datetime.datetime.strptime(t["departure_time"], "%H:%M:%S")
        minutes = int((datetime.datetime.strptime(t["arrival_time"], "%H:%M:%S") - start).total_seconds() // 60)
        trips.append({"trip_id": t["trip_id"], "depature_time": t["departure_time"], "arrival_time": t["arrival_time"],
                      "duration": {"hour": minutes // 60, "minute": minutes % 60}, "vehicle_name": t["vehicle_name"],
                      "vehicle_type": t["vehicle_type"], "vehicle_number": t["vehicle_number"],
                      "total_seat": t["total_seat"], "available_seat": free_seats(req.state, route, t, date.isoformat())})
    return {"message": "Success", "result": {"trip": trips, "route": {"departure": route["departure"],
                                                                     "destination": route["destination"]}}}


def shuttle_add(req):
    user = agent_user(req)
    if not user:
        return {"message": AGENT_ERROR}
    route = route_by_id(req.state, req.get("route_id"), req.get("company_id"))
    trip = route and next((t for t in route["trips"] if t["trip_id"] == req.get("trip_id")), None)
    date = parse_date(req.get("date"))
    if not trip or not date:
        return {"message": "Trip not found" if not trip else "Invalid date"}
    if req.get("pick_up_point") not in [p["place_id"] for p in route["departure"]["pick_up_point"]]:
        return {"message": "Invalid pick-up point"}
    if req.get("drop_off_point") not in [p["place_id"] for p in route["destination"]["drop_off_point"]]:
        return {"message": "Invalid drop-off point"}
    if not (req.get("full_name") and req.get("tel_no") and req.get("email")):
        return {"message": "Please fill in all required field"}
    try:
        seats = int(req.get("total_seat"))
    except ValueError:
        seats = 0
    free = free_seats(req.state, route, trip, date.isoformat())
    if seats < 1 or seats > free:
        return {"message": "Only %d seat(s) left on this trip" % free}
    bookings = req.state["shuttle_bookings"]
    booking_id = str(max([int(b["booking_id"]) for b in bookings] + [6100]) + 1)
    bookings.append({"booking_id": booking_id, "booking_no": "SB" + booking_id, "user": user["idcus"],
                     "route_id": route["route_id"], "trip_id": trip["trip_id"], "pick_up_point": req.get("pick_up_point"),
                     "drop_off_point": req.get("drop_off_point"), "total_seat": seats, "date": date.isoformat(),
                     "status": "Confirmed", "date_insert": now_text(),
                     "customer": {n: req.get(n) for n in ("title", "full_name", "email", "tel_no")}})
    return {"message": "Success", "result": {"booking_id": booking_id, "booking_no": "SB" + booking_id}}


def clock12(hms):
    """Trips keep 24-hour "HH:mm:ss" (as the trip screens parse); booking rows show "hh:mm AM"."""
    return datetime.datetime.strptime(hms, "%H:%M:%S").strftime("%I:%M %p")


def shuttle_row(state, b):
    route = route_by_id(state, b["route_id"])
    trip = next(t for t in route["trips"] if t["trip_id"] == b["trip_id"])
    hotel = find_hotel(state, route["property_id"])
    return {"booking_id": b["booking_id"], "booking_no": b["booking_no"], "departure": route["departure"]["name"],
            "destination": route["destination"]["name"], "vehicle": trip["vehicle_name"],
            "vehicle_no": trip["vehicle_number"], "vehicle_type": trip["vehicle_type"], "total_seat": b["total_seat"],
            "status": b["status"],
            "pick_up_point": next(p["name"] for p in route["departure"]["pick_up_point"] if p["place_id"] == b["pick_up_point"]),
            "drop_off_point": next(p["name"] for p in route["destination"]["drop_off_point"]
                                   if p["place_id"] == b["drop_off_point"]),
            "date_booking": b["date"], "departure_time": clock12(trip["departure_time"]),
            "arrival_time": clock12(trip["arrival_time"]),
            "property": hotel["name"] if hotel else route["property_id"], "date_insert": b["date_insert"]}


def shuttle_departure(state, b):
    route = route_by_id(state, b["route_id"])
    trip = next(t for t in route["trips"] if t["trip_id"] == b["trip_id"])
    return datetime.datetime.strptime(b["date"] + " " + trip["departure_time"], "%Y-%m-%d %H:%M:%S")


def own_shuttle(req):
    user = agent_user(req)
    return user and next((b for b in req.state["shuttle_bookings"] if b["booking_id"] == req.get("booking_id")
                          and b["user"] == user["idcus"]), None)


def shuttle_list(req):
    user = agent_user(req)
    if not user:
        return {"message": AGENT_ERROR, "result": {}}
    rows = [shuttle_row(req.state, b) for b in sorted(req.state["shuttle_bookings"], key=lambda b: (b["date_insert"], int(b["booking_id"])),
                                                      reverse=True) if b["user"] == user["idcus"]]
    return {"message": "Success", "result": {"data": rows}}


def shuttle_detail(req):
    b = own_shuttle(req)
    if not b:
        return {"message": "Booking not found", "result": {}}
    row = shuttle_row(req.state, b)
    live = b["status"] != "Cancelled" and shuttle_departure(req.state, b) > datetime.datetime.now()
    row.update({"c_full_name": b["customer"]["full_name"], "allow_cancel": "1" if live else "0",
                "customer": dict(b["customer"])})
    return {"message": "Success", "result": row}


def shuttle_cancel(req):
    b = own_shuttle(req)
    if not b:
        return {"status": "FAILED", "message": "Booking not found"}
    if b["status"] == "Cancelled" or shuttle_departure(req.state, b) <= datetime.datetime.now():
        return {"status": "FAILED", "message": "This booking can no longer be cancelled"}
    b["status"] = "Cancelled"
    return {"status": "OK", "message": "Booking cancelled"}


SHUTTLE = {("property", "check"): shuttle_property, ("route", "list"): shuttle_routes, ("route", "trip"): shuttle_trips,
           ("booking", "add"): shuttle_add, ("booking", "list"): shuttle_list, ("booking", "detail"): shuttle_detail,
           ("booking", "cancel"): shuttle_cancel}


def shuttle(req):
    handler = SHUTTLE.get((req.get("form").lower(), req.get("formType").lower()))
    return handler(req) if handler else None


ROUTES = [
    (r"/hotelbookingdev/hotel/(index\.php)?", hotel_forms),
    (r"/hotelbookingdev/payment/(mol|eghl|ipay88)", gateway),
    (r"/ios/epayment\.php", epayment),
    (r"/shuttle/api/?(index\.php)?", shuttle),
]
