# Stand-in routes for sign-in, registration (email/IC, Facebook, Google) with verification codes, forgotten
# password, the profile (read, edit, password, phone change with a code), the user's dashboard and QR reward
# scan, and the concierge dashboard (hotel list, concierge sessions). Data: data/login.json.
# Codes are random; the SMS/email carrying one goes to state "login_outbox" (and server.log), readable at
# GET /stub/outbox?to=<+<dial code><number> | email> (the SMS gateway / mailbox of this stand-in).
# Served here:
#   /ios/userLogin.php  /ios/deviceid.php  /facebook/ios_fb_login.php  /google/ios_google_login.php
#   /devTest/mobile.php form=register | verifyRegister (check verify resend cancel) | facebook, google (check
#       insert verify resend cancel) | profile (update_profile phone_change resend_phone update_password
#       set_payment_password forgot_password) | toc
#   /ios/dashboard.php (with deals.py's grabbed vouchers, "penv")  /edit_profileios.php  /ios/merchant/qruser.php
#   /hotelbookingdev/hotel/ form=HotelApps action=hotellist | form=MiscApps action=conciergeSessionList,
#       deleteConciergeSession
import datetime, re, secrets

from common import AGENT_ERROR, KEY_ERROR, form_is, start_session, user_by_agent, user_by_key
from deals import voucher_penv

CODE_ERROR = "Invalid verification code"


def local_number(number):
    """A mobile number without its trunk zero: "012 345" -> "12345"."""
    return re.sub(r"\D", "", number or "").lstrip("0")


def mno(user):
    """The user's mobile number without dial code and trunk zero, as the profile screens show it."""
    prefix = "+" + user.get("country_code", "")
    tel = user.get("telno", "")
    return local_number(tel[len(prefix):] if tel.startswith(prefix) else tel)


def by_login(state, name):
    """The user who signs in with name: an email (any case) or an IC number."""
    return next((u for u in state["users"] if name and (name.lower() == u["email"].lower() or name == u["icno"])),
                None)


def send_code(state, to):
    """Issues a fresh 6-digit code and "sends" it to the phone number / email address to."""
    code = "%06d" % (100000 + secrets.randbelow(900000))
    state["login_outbox"].append({"to": to, "text": "Your verification code is " + code, "code": code})
    print("OUTBOX to %s: code %s" % (to, code), flush=True)
    return code


def new_user(state, fields):
    """Stores a verified registration as a user of data/common.json's shape; returns it."""
    def next_id(name):
        return str(max(int(u[name]) for u in state["users"]) + 1)
    user = {"idcus": next_id("idcus"), "iddealcus": next_id("iddealcus"), "email": "", "passwd": "",
            "fname": "", "lname": "", "title": "", "telno": "", "country_code": "", "icno": "", "address": "",
            "city": "", "state": "", "postal_code": "", "country": "", "company_name": "", "role": "customer",
            "referral_code": "", "total_spend": "0", "token": 0.0, "cartid": next_id("cartid"), "paypass": "0",
            "firsttime": "0", "suspended": False, "fb_authid": "", "google_authid": "", "aKey": "", "agent": ""}
    user.update(fields)
    user["referral_code"] = (re.sub(r"\W", "", user["fname"])[:4] or "USER").upper() + user["idcus"]
    state["users"].append(user)
    state["login_profiles"][user["idcus"]] = {"date_birth": None, "reputation_point": None, "chances": None}
    return user


# ---- email / IC sign-in and device token
def user_login(req):
    user = by_login(req.state, req.get("email"))
    if not user or user["passwd"] != req.get("passwd"):
        return {"loginsuccess": "0"}
    if user["suspended"]:
        return {"loginsuccess": "2"}
    start_session(user)
    return {"loginsuccess": "1", "idcus": user["idcus"], "iddealcus": user["iddealcus"], "aKey": user["aKey"],
            "loginstat": "yes", "cartid": user["cartid"], "telno": user["telno"] or "null",
            "email": user["email"] or user["icno"], "firsttime": user["firsttime"]}


def device_id(req):
    user = user_by_key(req.state, req.get("access_key"))
    req.state["login_devices"][req.get("device_id")] = {"platform": req.get("platform"),
                                                        "idcus": user["idcus"] if user else ""}
    return {"success": "Device registered"}


# ---- email / IC registration
def register(req):
    state, via = req.state, req.get("via")
    fields = {"fname": req.get("firstname"), "lname": req.get("lastname"), "passwd": req.get("password")}
    if not (fields["fname"] and fields["lname"]) or len(fields["passwd"]) < 5:
        return {"error": "Please fill in all field"}
    if via == "email":
        fields["email"] = req.get("email").lower()
        if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", fields["email"]):
            return {"error": "Invalid email address"}
        if by_login(state, fields["email"]):
            return {"error": "Email already registered"}
        to = fields["email"]
    elif via == "ic":
        fields["icno"] = req.get("ic_no")
        cc, number = re.sub(r"\D", "", req.get("country_code")), local_number(req.get("mobile_no"))
        if not re.fullmatch(r"\d{12}", fields["icno"]):
            return {"error": "Please check your IC number"}
        if not cc or not 7 <= len(number) <= 11:
            return {"error": "Invalid mobile number"}
        if by_login(state, fields["icno"]):
            return {"error": "IC number already registered"}
        fields.update(country_code=cc, telno="+" + cc + number)
        to = fields["telno"]
    else:
        return {"error": "Invalid registration"}
    referral = req.get("referral_code")
    if referral:
        referrer = next((u for u in state["users"] if u["referral_code"] == referral), None)
        if not referrer:
            return {"error": "Invalid referral code"}
        fields["referred_by"] = referrer["idcus"]
    reg_id = state["login_next_reg_id"]
    state["login_next_reg_id"] += 1
    state["login_pending"][str(reg_id)] = {"fields": fields, "to": to, "code": send_code(state, to)}
    return {"success": "Verification code sent", "id": reg_id}


def verify_register(req):
    state, action, reg_id = req.state, req.get("action"), req.get("id")
    pending = state["login_pending"].get(reg_id)
    if action == "check":
        return {"is_exist": "1" if pending else "0"}
    if not pending:
        return {"error": "Registration not found"}
    if action == "verify":
        if req.get("verification_code") != pending["code"]:
            return {"error": CODE_ERROR}
        if by_login(state, pending["fields"].get("email") or pending["fields"].get("icno")):
            return {"error": "Account already registered"}
        new_user(state, pending["fields"])
        del state["login_pending"][reg_id]
        return {"success": "Registration complete"}
    if action == "resend":
        pending["code"] = send_code(state, pending["to"])
        return {"success": "Verification code resent"}
    if action == "cancel":
        del state["login_pending"][reg_id]
        return {"success": "Registration cancelled"}
    return None


# ---- Facebook / Google
def social(req):
    state, action, authid, email = req.state, req.get("action"), req.get("authid"), req.get("email").lower()
    field = "google_authid" if form_is(req, "google") else "fb_authid"
    pending = state["login_social_pending"].get(authid)
    if action == "check":
        known = any(authid and u[field] == authid or email and u["email"] == email for u in state["users"])
        return {"firsttime": "0" if known else "1"}
    if action == "insert":
        cc, number = re.sub(r"\D", "", req.get("country_code")), local_number(req.get("mobile_no"))
        if not authid or any(u[field] == authid or email and u["email"] == email for u in state["users"]):
            return {"error": "Account already registered"}
        if not cc or not 7 <= len(number) <= 11:
            return {"error": "Invalid mobile number"}
        telno = "+" + cc + number
        code = send_code(state, telno)
        state["login_social_pending"][authid] = {"field": field, "email": email, "country_code": cc,
                                                 "telno": telno, "code": code}
        return {"success": "Verification code sent"}  # the code goes by SMS only
    if not pending:
        return {"error": "Registration not found"}
    if action == "verify":
        if req.get("verification_code") != pending["code"]:
            return {"error": CODE_ERROR}
        new_user(state, {pending["field"]: authid, "email": pending["email"], "telno": pending["telno"],
                         "country_code": pending["country_code"]})
        del state["login_social_pending"][authid]
        return {"success": "Mobile number verified"}
    if action == "resend":
        pending["code"] = send_code(state, pending["telno"])
        return {"success": "Verification code resent"}
    if action == "cancel":
        del state["login_social_pending"][authid]
        return {"success": "Registration cancelled"}
    return None


def social_login(req):
    field = "google_authid" if req.path.startswith("/google/") else "fb_authid"
    authid, email = req.get("authid"), req.get("email").lower()
    user = next((u for u in req.state["users"] if authid and u[field] == authid), None) or \
        next((u for u in req.state["users"] if email and u["email"] == email), None)
    if not user or not authid:
        return {"error": "Account not found"}
    if user["suspended"]:
        return {"error": "2"}
    user[field] = authid
    user["fname"] = user["fname"] or req.get("fname")
    user["lname"] = user["lname"] or req.get("lname")
    start_session(user)
    return {"error": "0", "idcus": user["idcus"], "iddealcus": user["iddealcus"], "aKey": user["aKey"],
            "cartid": user["cartid"], "telno": user["telno"], "email": user["email"], "paypass": user["paypass"]}


# ---- profile
def profile(req):
    state, action = req.state, req.get("action")
    if action == "forgot_password":
        user = by_login(state, req.get("email"))
        if not user:
            return {"error": "No account found for this email"}
        token = secrets.token_hex(8)
        state["login_resets"][token] = user["idcus"]
        to = user["email"] or user["telno"]
        state["login_outbox"].append({"to": to, "text": "Reset your password: /reset?token=" + token, "code": token})
        print("OUTBOX to %s: reset token %s" % (to, token), flush=True)
        return {"success": "Password reset instructions have been sent to you"}
    if action not in ("update_profile", "phone_change", "resend_phone", "update_password", "set_payment_password"):
        return None
    user = user_by_key(state, req.get("access_key"))
    if not user:
        return {"error": KEY_ERROR}
    change = state["login_phone_changes"].get(user["idcus"])
    if action == "update_profile":
        if not (req.get("firstname") and req.get("lastname")):
            return {"error": "Please update your name"}
        user["fname"], user["lname"] = req.get("firstname"), req.get("lastname")
        birth = req.get("date_birth", "null")
        day = re.fullmatch(r"(\d{1,2})-(\d{1,2})-(\d{4})", birth)  # the date picker sends d-M-yyyy
        if day:
            birth = "%s-%02d-%02d" % (day.group(3), int(day.group(2)), int(day.group(1)))
        if birth == "" or re.fullmatch(r"\d{4}-\d\d-\d\d", birth):
            state["login_profiles"].setdefault(user["idcus"], {})["date_birth"] = birth or None
        cc, number = re.sub(r"\D", "", req.get("countrycode")), local_number(req.get("mobileno"))
        if not number or (number == mno(user) and cc == user["country_code"]):
            return {"success": "Profile updated", "phone_change": "0"}
        if not cc or not 7 <= len(number) <= 11:
            return {"error": "Invalid mobile number"}
        telno = "+" + cc + number
        code = send_code(state, telno)
        state["login_phone_changes"][user["idcus"]] = {"country_code": cc, "telno": telno, "code": code}
        return {"success": "Verification code send", "phone_change": "1"}
    if action == "phone_change":
        if not change:
            return {"error": "No mobile number change pending"}
        if req.get("verification_code") != change["code"]:
            return {"error": CODE_ERROR}
        user["country_code"], user["telno"] = change["country_code"], change["telno"]
        del state["login_phone_changes"][user["idcus"]]
        return {"success": "Mobile number updated"}
    if action == "resend_phone":
        if not change:
            return {"error": "No mobile number change pending"}
        change["code"] = send_code(state, change["telno"])
        return {"success": "Verification code send"}
    if action == "set_payment_password":
        if not req.get("password") or req.get("password") != req.get("repassword"):
            return {"error": "Password not match"}
        user["payment_password"] = req.get("password")
        return {"success": "Payment password successfully updated"}
    if req.get("oldpass") != user["passwd"]:
        return {"error": "Old password is incorrect"}
    if req.get("newpass") != req.get("newpass2"):
        return {"error": "New passwords do not match"}
    if len(req.get("newpass")) < 5:
        return {"error": "Password must be at least 5 characters"}
    user["passwd"] = req.get("newpass")
    return {"success": "Password updated"}


def terms(req):
    page = req.state["login_terms"].get(req.get("choice_toc"))
    return dict(page) if page else {"error": "Page not found"}


def mobile_php(req):
    for form, handler in (("register", register), ("verifyRegister", verify_register), ("facebook", social),
                          ("google", social), ("profile", profile), ("toc", terms)):
        if form_is(req, form):
            return handler(req)
    return None


def dashboard(req):
    user = user_by_key(req.state, req.get("aKey"))
    if not user:
        return {"error": KEY_ERROR}
    extra = req.state["login_profiles"].get(user["idcus"], {})
    return {"dashboard": {"user": [{
        "email": user["email"], "icno": user["icno"], "firstname": user["fname"], "fname": user["fname"],
        "lname": user["lname"], "mno": mno(user), "country_code": user["country_code"], "role": user["role"],
        "referral_code": user["referral_code"], "total_spend": user["total_spend"], "credit": str(user["token"]),
        "reputation_point": extra.get("reputation_point"), "chances": extra.get("chances"),
        "date_birth": extra.get("date_birth")}], "penv": voucher_penv(req.state, user)}}


def edit_profile(req):
    user = user_by_key(req.state, req.get("token"))
    if not user:
        return {"error": KEY_ERROR}
    change = req.state["login_phone_changes"].get(user["idcus"])  # the dial code a save sent, until verified
    return {"data": {"fname": user["fname"], "lname": user["lname"], "mno": mno(user),
                     "country_code": (change or user)["country_code"], "email": user["email"], "icno": user["icno"],
                     "date_birth": req.state["login_profiles"].get(user["idcus"], {}).get("date_birth")}}


def outbox(req):
    """The last SMS/email the stand-in sent to ?to= (for tests: what the user reads on the phone)."""
    sent = [m for m in req.state["login_outbox"] if m["to"] == req.get("to")]
    return dict(sent[-1]) if sent else (404, {"error": "no message to " + req.get("to")})


# ---- user QR reward scan: the merchant's QR holds merchant=<id>&bill=<bill no>
def qr_user(req):
    state = req.state
    user = user_by_key(state, req.get("akey"))
    if not user:
        return {"error": "invalid_mkey"}
    merchant = next((m for m in state["login_merchants"] if m["merchant_id"] == req.get("merchant")), None)
    bill = next((b for b in state["login_merchant_bills"]
                 if merchant and b["merchant_id"] == merchant["merchant_id"] and b["bill"] == req.get("bill")), None)
    if not bill:
        return {"error": "invalid_bill"}
    if bill["scanned_by"]:
        return {"error": "already_scanned"}
    if bill["amount"] < merchant["min_spend"]:
        return {"error": "invalid_spend"}
    reward = int(bill["amount"] * merchant["reward_rate"])
    bill["scanned_by"] = user["idcus"]
    user["token"] = float(user["token"]) + reward
    user["total_spend"] = "%.2f" % (float(user["total_spend"]) + bill["amount"])
    return {"error": "success", "credit_reward": reward, "balance": int(user["token"])}


# ---- concierge dashboard
def session_answer(state, user):
    today = datetime.date.today()
    mine = sorted((s for s in state["login_concierge_sessions"] if s["idcus"] == user["idcus"]),
                  key=lambda s: s["to_day"])
    if not mine:
        return {"result": []}
    s = mine[-1]
    return {"result": {"hotel_id": s["hotel_id"], "room_no": s["room_no"], "company_id": s["company_id"],
                       "date_from": str(today + datetime.timedelta(days=s["from_day"])),
                       "date_to": str(today + datetime.timedelta(days=s["to_day"]))}}


def hotel_apps(req):
    state = req.state
    if form_is(req, "hotelapps") and req.get("action") == "hotellist":
        hotels = [h for h in state["login_hotels"] if h["company_id"] == req.get("company_id")]
        if not hotels:
            return {"error": "No hotel found"}
        return {"success": "Hotel found", "result": {"hotel_list": [
            dict(h) for h in hotels]}}
    if form_is(req, "miscapps") and req.get("action") in ("conciergeSessionList", "deleteConciergeSession"):
        user = user_by_agent(state, req.get("agent"))
        if not user:
            return {"error": AGENT_ERROR}
        if req.get("action") == "deleteConciergeSession":
            sessions = state["login_concierge_sessions"]
            kept = [s for s in sessions if not (s["idcus"] == user["idcus"] and s["hotel_id"] == req.get("hotel_id"))]
            if len(kept) == len(sessions):
                return {"error": "Session not found"}
            state["login_concierge_sessions"] = kept
        return session_answer(state, user)
    return None


ROUTES = [
    (r"/ios/userLogin\.php", user_login),
    (r"/ios/deviceid\.php", device_id),
    (r"/facebook/ios_fb_login\.php", social_login),
    (r"/google/ios_google_login\.php", social_login),
    (r"/devTest/mobile\.php", mobile_php),
    (r"/ios/dashboard\.php", dashboard),
    (r"/edit_profileios\.php", edit_profile),
    (r"/ios/merchant/qruser\.php", qr_user),
    (r"/hotelbookingdev/hotel/(index\.php)?", hotel_apps),
    (r"/stub/outbox", outbox),
]
