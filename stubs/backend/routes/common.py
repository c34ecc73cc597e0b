# Stand-in routes for the requests every screen shares, plus helpers other route modules import
# (`from common import find_user, ...`). Data: data/common.json ("users", "deal_categories",
# "deal_attributes").
# A user's live session is its "aKey" (access key, sent as aKey / access_key / travel_id / tk /
# token) and its "agent" (hotel-side session, sent as agent); an empty value means none.
# Served here:
#   /ios/checkverify.php                          deals category tree (side drawer, nearby deals)
#   /hotelbookingdev/hotelaccess/mobile.php form=travel   access key -> agent (after sign-in)
#                                           form=profile  agent -> profile and role (agent check)
#                                           form=logout   ends the agent's session
#   /hotelbookingdev/hotel/ form=hotelapps action=custlist   agent -> access key
import secrets

KEY_ERROR = "Invalid access key"
AGENT_ERROR = "Invalid agent"
KEY_FIELDS = ("aKey", "access_key", "akey", "travel_id", "tk", "token")
ID_FIELDS = ("idcus", "id_customer", "iddealcus", "user_id")


def user_by_key(state, key):
    """The user whose live access key is key, else None."""
    return next((u for u in state["users"] if key and u.get("aKey") == key), None)


def user_by_agent(state, agent):
    return next((u for u in state["users"] if agent and u.get("agent") == agent), None)


def user_by_id(state, uid):
    return next((u for u in state["users"] if uid and uid in (u.get("idcus"), u.get("iddealcus"))), None)


def find_user(req):
    """The signed-in user a request names by access key, agent or customer id, else None."""
    for name in KEY_FIELDS:
        user = user_by_key(req.state, req.get(name))
        if user:
            return user
    user = user_by_agent(req.state, req.get("agent"))
    for name in ID_FIELDS:
        user = user or user_by_id(req.state, req.get(name))
    return user


def start_session(user):
    """Gives the user a fresh access key if it has none (for sign-in routes); returns the key."""
    if not user.get("aKey"):
        user["aKey"] = "ak" + user["idcus"] + secrets.token_hex(5)
    return user["aKey"]


def end_session(user):
    user["aKey"] = ""
    user["agent"] = ""


def form_is(req, name):
    """The app spells forms in either case (HotelApps / hotelapps)."""
    return req.get("form").lower() == name.lower()


def deal_categories(req):
    if "aKey" in req.fields and not user_by_key(req.state, req.get("aKey")):
        return {"error": KEY_ERROR}
    cats, attrs = req.state["deal_categories"], req.state["deal_attributes"]

    def attributes(cid):
        return [{"id_attribute": a["id_attribute"], "name": a["name"],
                 "attribute_value": [dict(v) for v in a["values"]]}
                for a in attrs if a["category"] == cid]

    def subs(cid):
        out = []
        for c in cats:
            if c["parent"] == cid:
                sub = {"id_category": c["id_category"], "name": c["name"]}
                if attributes(c["id_category"]):
                    sub["attribute"] = attributes(c["id_category"])
                out.append(sub)
        return out

    tree = []
    for c in cats:
        if c["parent"] == "0":
            main = {"id_category": c["id_category"], "name": c["name"]}
            if subs(c["id_category"]):
                main["sub_category"] = subs(c["id_category"])
            tree.append(main)
    return {"main_category": tree}


def hotel_access(req):
    if form_is(req, "travel"):
        user = user_by_key(req.state, req.get("travel_id"))
        if not user:
            return {"error": KEY_ERROR}
        if not user.get("agent"):
            user["agent"] = "agt" + user["idcus"] + secrets.token_hex(4)
        return {"success": "Agent found", "result": {"agent": user["agent"]}}
    if form_is(req, "profile"):
        user = user_by_agent(req.state, req.get("agent"))
        if not user:
            return {"error": AGENT_ERROR}
        result = {"full_name": (user["fname"] + " " + user["lname"]).strip(), "role": user["role"]}
        for name in ("title", "email", "country_code", "address", "city", "state", "postal_code",
                     "country", "company_name", "token"):
            result[name] = user.get(name, "")
        result["tel_no"] = user.get("telno", "")
        result["icno"] = result["ic_no"] = user.get("icno", "")
        return {"success": "Profile found", "result": result}
    if form_is(req, "logout"):
        user = user_by_agent(req.state, req.get("agent"))
        if not user:
            return {"error": AGENT_ERROR}
        end_session(user)
        return {"success": "You have been logged out"}
    return None


def hotel_customer(req):
    if not (form_is(req, "hotelapps") and req.get("action") == "custlist"):
        return None
    user = user_by_agent(req.state, req.get("agent"))
    if not user or not user.get("aKey"):
        return {"error": AGENT_ERROR}
    return {"success": "Customer found", "result": {"access_key": user["aKey"], "id_customer": user["idcus"]}}


ROUTES = [
    (r"/ios/checkverify\.php", deal_categories),
    (r"/hotelbookingdev/hotelaccess/mobile\.php", hotel_access),
    (r"/hotelbookingdev/hotel/(index\.php)?", hotel_customer),
]
