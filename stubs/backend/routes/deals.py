# Stand-in routes for the deals shop: nearby products, cart, checkout and orders (cart id per user, prices and stock
# from data/deals.json), the wishlist, free vouchers (grab, QR, redeem) and promotions. A checkout makes an unpaid
# order; it is paid with reward credit and an SMS code (validationios.php) or stays unpaid (the card/bank gateway
# page answers unpaid). SMS codes are random and go to state "login_outbox" (read them at /stub/outbox?to=<telno>).
# Served here:
#   /ios/neardeals.php /ios/productjson.php /ios/product_detail.php /ios/getTravelPackageOption.php
#   /ios/check_quantity.php /ios/check_price.php /ios/addtocart.php /ios/updatecart.php /ios/deleteitem.php
#   /ios/cartsummary.php /ios/payment-mjson.php /ios/checkout_ios.php /ios/creditpay_sms.php
#   /payment/token/validationios.php /ios/epayment.php action=cart /ios/order.php /ios/order_history_detail_ios.php
#   /ios/wishlist.php /ios/free-voucherjson.php /ios/view-voucher.php  / on voucher-portal.example
#   /ios/new/ form=Misc formType=getNewsList | form=dashboard formType=grabDeals, encryptDeals (voucher, product,
#   travel_package), redeemDeals
# voucher_penv(state, user) builds the "penv" part of /ios/dashboard.php (the user's grabbed vouchers).
import datetime, html, json, math, secrets, urllib.parse

from common import KEY_ERROR, user_by_key

LOW = "Low Quantity"


def now():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def money(value):
    return "{:,.2f}".format(value)


def num(text, default=0.0):
    try:
        return float(text)
    except (TypeError, ValueError):
        return default


def values(req, name):
    """Every value of a field the app sends several times (opt_id[]=1&opt_id[]=2), in order."""
    found = urllib.parse.parse_qs(getattr(req, "raw_query", ""), keep_blank_values=True).get(name, [])
    if req.body and req.json is None and not req.headers.get("Content-Type", "").startswith("multipart"):
        found += urllib.parse.parse_qs(req.body.decode("utf-8", "replace"), keep_blank_values=True).get(name, [])
    return found or ([req.get(name)] if name in req.fields else [])


def send_sms(state, user, text, code):
    """The stand-in SMS gateway: the message goes to the user's phone (state "login_outbox" and the log)."""
    state.setdefault("login_outbox", []).append({"to": user["telno"], "text": text, "code": code})
    print("OUTBOX to %s: code %s" % (user["telno"], code), flush=True)


def new_code():
    return "%06d" % (100000 + secrets.randbelow(900000))


# ---- products and stock
def product(state, pid):
    return next((p for p in state["deal_products"] if p["id_product"] == pid), None)


def option(state, oid):
    """(package, option) for a travel package option id, else (None, None)."""
    for p in state["deal_products"]:
        for cat in p.get("options", []):
            for o in cat["list"]:
                if o["product_id"] == oid:
                    return p, o
    return None, None


def price(p):
    if p["reduc_type"] == "percentage":
        return round(p["original_price"] * (1 - p["dis_amount"]), 2)
    return round(p["original_price"] - p["dis_amount"], 2)


def outlet(p, mid):
    return next((o for o in p["outlets"] if o["merchant_ID"] == mid), None)


def shipped(mid):
    return mid in ("", "0", None)


def stock(state, pid, mid):
    """What may be bought of a product at outlet mid (shipping stock when no outlet)."""
    package, opt = option(state, pid)
    if opt:
        return opt["quantity"] if outlet(package, mid) else 0
    p = product(state, pid)
    if not p:
        return 0
    if shipped(mid):
        return p["quantity_shipping"]
    o = outlet(p, mid)
    return o["quantity"] if o else 0


def listed(p, distance=None):
    """A product as the deal lists and the wishlist read it."""
    after = price(p)
    item = {"id_product": p["id_product"], "name": p["name"], "original_price": p["original_price"],
            "after_discount": after, "dis_amount": "%.2f" % p["dis_amount"], "save": "%.2f" % (p["original_price"] - after),
            "img_path": p["img_path"], "desc_short": p["desc_short"], "nobought": p["nobought"], "new": p["new"],
            "is_virtual": p["is_virtual"], "freebies": p["freebies"], "reduc_type": p["reduc_type"],
            "company": {"city": p["city"]}}
    if distance is not None:
        item["distance"] = round(distance, 2)
    return item


def km(lat1, lng1, lat2, lng2):
    rad = math.radians
    a = (math.sin(rad(lat2 - lat1) / 2) ** 2
         + math.cos(rad(lat1)) * math.cos(rad(lat2)) * math.sin(rad(lng2 - lng1) / 2) ** 2)
    return 12742 * math.asin(math.sqrt(a))


def near_deals(req):
    lat, lng = num(req.get("lt"), None), num(req.get("lng"), None)
    found = []
    for p in req.state["deal_products"]:
        if req.get("main_cat") and p["main_cat"] != req.get("main_cat"):
            continue
        if req.get("sub_cat") and p["sub_cat"] != req.get("sub_cat"):
            continue
        if req.get("v") and req.get("v") not in p["attr_values"]:
            continue
        dist = km(lat, lng, p["lat"], p["lng"]) if lat is not None and lng is not None else None
        if req.get("r") and dist is not None and dist > num(req.get("r")):
            continue
        found.append((p, dist))
    order = req.get("s") if req.get("f") == "a" else req.get("f")
    keys = {"np": lambda x: x[0]["date_add"], "lp": lambda x: price(x[0]), "hp": lambda x: price(x[0]),
            "mv": lambda x: x[0]["views"]}
    if order in keys:
        found.sort(key=keys[order], reverse=order in ("np", "hp", "mv"))
    else:
        found.sort(key=lambda x: x[1] if x[1] is not None else 0)
    return {"near": [listed(p, d) for p, d in found]}


def product_detail(req):
    p = product(req.state, req.get("id"))
    v = voucher(req.state, req.get("id")) if not p else None
    if v:  # a free voucher's details page
        return {"id_product": v["id"], "name": v["name"], "desc": v["desc"], "img_path": voucher_image(v)}
    if not p:
        return {"error": "Product not found"}
    item = listed(p)
    item.update({"desc": p["desc"], "is_refund": p["is_refund"], "allow_self_collect": p["allow_self_collect"],
                 "quantity_shipping": p["quantity_shipping"], "product_type": p.get("product_type", ""),
                 "outlet": [dict(o) for o in p["outlets"]]})
    return item


def package_options(req):
    p = product(req.state, req.get("id_product"))
    if not p or not outlet(p, req.get("mid")) or not req.get("date_check_in"):
        return []
    return [{"name": cat["name"], "list": [dict(o, price=dict(o["price"])) for o in cat["list"]]}
            for cat in p.get("options", [])]


def check_quantity(req):
    pid, mid = req.get("id_product"), req.get("mid")
    package, opt = option(req.state, pid)
    p = package or product(req.state, pid)
    if not p:
        return {"error": "Product not found"}
    collect = stock(req.state, pid, mid) if mid and not shipped(mid) else sum(
        stock(req.state, pid, o["merchant_ID"]) for o in p["outlets"])
    return {"quantity_shipping": str(0 if opt else p["quantity_shipping"]), "quantity_self_collect": str(collect)}


def check_price(req):
    p = product(req.state, req.get("id_product"))
    if not p:
        return {"error": "Product not found"}
    qty = int(num(req.get("qty"), 1)) or 1
    goods = price(p) * qty
    return {"price": money(goods), "tax": "%.2f" % (goods * p["tax_rate"]), "shipping": "%.2f" % (p["ship_price"] * qty)}


# ---- cart (state "deal_carts": cart id -> lines)
def cart_owner(state, cartid):
    return next((u for u in state["users"] if cartid and u.get("cartid") == cartid), None)


def user_cart(req, key_field, cart_field):
    """(user, None) when the live access key names the user's own cart, else (None, the error answer)."""
    user = user_by_key(req.state, req.get(key_field))
    if not user:
        return None, {"error": KEY_ERROR}
    if req.get(cart_field) != user["cartid"]:
        return None, {"error": "Invalid cart"}
    return user, None


def find_line(lines, pid, mid, date):
    return next((l for l in lines if l["id_product"] == pid and l["merchant"] == (mid or "0")
                 and l["date_check_in"] == date), None)


def add_line(state, cartid, pid, mid, qty, date=""):
    """Adds qty of a product at outlet mid unless the cart would then hold more than the stock."""
    lines = state["deal_carts"].setdefault(cartid, [])
    line = find_line(lines, pid, mid, date)
    held = sum(l["quantity"] for l in lines if l["id_product"] == pid and l["merchant"] == (mid or "0"))
    if qty < 1 or held + qty > stock(state, pid, mid):
        return False
    if line:
        line["quantity"] += qty
    else:
        package, _ = option(state, pid)
        lines.append({"id_product": pid, "merchant": mid or "0", "quantity": qty, "date_check_in": date,
                      "parent_product_id": package["id_product"] if package else ""})
    return True


def add_to_cart(req):
    user, error = user_cart(req, "aKey", "cartid")
    if error:
        return error
    state, mid, cartid = req.state, req.get("mid"), user["cartid"]
    if req.get("product_type") == "travel_package":
        p = product(state, req.get("id_product"))
        pairs = list(zip(values(req, "opt_id[]"), values(req, "opt_qty[]")))
        if not p or not pairs or any(option(state, oid)[0] is not p for oid, _ in pairs):
            return {"error": "Invalid package option"}
        if not req.get("date_check_in"):
            return {"error": "Please choose a date"}
        saved = json.dumps(state["deal_carts"].get(cartid, []))
        for oid, qty in pairs:
            if not add_line(state, cartid, oid, mid, int(num(qty)), req.get("date_check_in")):
                state["deal_carts"][cartid] = json.loads(saved)
                return {"error": LOW}
    else:
        if not product(state, req.get("id_product")):
            return {"error": "Product not found"}
        if not add_line(state, cartid, req.get("id_product"), mid, int(num(req.get("qty") or req.get("quantity"), 1))):
            return {"error": LOW}
    return {"success": "Added to cart", "titem": sum(l["quantity"] for l in state["deal_carts"][cartid])}


def update_cart(req):
    user, error = user_cart(req, "aKey", "cid")
    if error:
        return error
    cartid = user["cartid"]
    lines = req.state["deal_carts"].get(cartid, [])
    line = find_line(lines, req.get("pid"), req.get("mid"), req.get("date_check_in"))
    qty = int(num(req.get("quan"), 1))
    if not line:
        return {"error": "Item not in cart"}
    if req.get("action") == "minus":
        if line["quantity"] - qty < 1:
            return {"error": "Quantity cannot be below 1"}
        line["quantity"] -= qty
    elif not add_line(req.state, cartid, line["id_product"], line["merchant"], qty, line["date_check_in"]):
        return {"error": LOW}
    return {"error": "none", "quantity": line["quantity"]}


def delete_item(req):
    lines = req.state["deal_carts"].get(req.get("cartid"), [])
    line = find_line(lines, req.get("idp"), req.get("mid"), req.get("date_check_in"))
    if not cart_owner(req.state, req.get("cartid")) or not line:
        return {"error": "Item not in cart"}
    lines.remove(line)
    return {"success": "Item removed"}


def cart_count(req):
    return {"cart": [{"titem": sum(l["quantity"] for l in req.state["deal_carts"].get(req.get("cartid"), []))}]}


def line_view(state, user, line):
    """Prices, tax, shipping and outlet of one cart line, as the cart screens and orders read them."""
    package, opt = option(state, line["id_product"])
    p = package or product(state, line["id_product"])
    if opt:
        name, original, after = p["name"] + " - " + opt["name"], opt["price"]["original"], opt["price"]["final"]
    else:
        name, original, after = p["name"], p["original_price"], price(p)
    qty, o = line["quantity"], outlet(p, line["merchant"])
    address = ", ".join(x for x in (user.get("address"), user.get("postal_code"), user.get("city"), user.get("state")) if x)
    return {"name": name, "original": original, "after": after, "quantity": qty, "product": p, "outlet": o,
            "tax": round(qty * after * p["tax_rate"], 2), "ship": 0.0 if o else p["ship_price"], "address": address}


def cart_lines(state, user, cartid, merchant_as_int=False):
    out = []
    for line in state["deal_carts"].get(cartid, []):
        v = line_view(state, user, line)
        o = v["outlet"] or {}
        item = {"name": v["name"], "id_product": line["id_product"], "price_no_dis": v["original"],
                "product_dis_price": money(v["after"]), "img_path": v["product"]["img_path"],
                "taxamt": "%.2f" % (v["quantity"] * v["after"] + v["tax"]) if v["tax"] else "0",
                "ship_price": "%.2f" % v["ship"], "cart_quantity": str(v["quantity"]),
                "address_delivery": v["address"], "address_confirmOrder": v["address"],
                "merchant": int(line["merchant"]) if merchant_as_int else line["merchant"],
                "merchant_name": o.get("name", ""), "merchant_city": o.get("city", "")}
        if line["parent_product_id"]:
            item.update({"product_type": "travel_package", "date_check_in": line["date_check_in"],
                         "parent_product_id": line["parent_product_id"]})
        out.append(item)
    return out


def cart_summary(req):
    user = cart_owner(req.state, req.get("cartid"))
    if not user:
        return {"error": "Invalid cart"}
    return {"cart": cart_lines(req.state, user, user["cartid"])}


def payment_json(req):
    user, error = user_cart(req, "aKey", "cid")
    if error:
        return error
    return {"pay": cart_lines(req.state, user, user["cartid"], True), "user": [{"credit": "%.2f" % float(user["token"])}]}


# ---- checkout and orders (state "deal_orders"; status 8 = unpaid, 2 = paid; line status 1 confirmed, 5 collected)
def unpaid_order(state, user, cartid):
    return next((o for o in state["deal_orders"] if o["idcus"] == user["idcus"] and o["cartid"] == cartid
                 and o["status"] == 8), None)


def next_id(state, name, start):
    ids = [int(o[name]) for o in state["deal_orders"]] + [start]
    return str(max(ids) + 1)


def checkout(req):
    user, error = user_cart(req, "aKey", "cartid")
    if error:
        return dict(error, second=0)
    state, cartid = req.state, user["cartid"]
    lines = state["deal_carts"].get(cartid, [])
    if not lines:
        return {"error": "Your cart is empty", "second": 0}
    if any(l["quantity"] > stock(state, l["id_product"], l["merchant"]) for l in lines):
        return {"error": LOW, "second": 0}
    old = unpaid_order(state, user, cartid)
    if old:
        state["deal_orders"].remove(old)
    oid = old["id_order"] if old else next_id(state, "id_order", 9000)
    order = {"id_order": oid, "idcus": user["idcus"], "cartid": cartid, "status": 8, "payment_method": "",
             "date_add": now(), "total_price": 0.0, "total_shipping_price": 0.0, "lines": []}
    for n, line in enumerate(lines, 1):
        v = line_view(state, user, line)
        p, o = v["product"], v["outlet"] or {}
        order["total_price"] = round(order["total_price"] + v["quantity"] * v["after"] + v["tax"], 2)
        order["total_shipping_price"] = round(order["total_shipping_price"] + v["ship"], 2)
        order["lines"].append({
            "id_order_detail": oid + str(n), "product_id": line["parent_product_id"] or line["id_product"],
            "item_id": line["id_product"], "product_name": v["name"], "feature_img": p["img_path"] + "l.jpg",
            "id_merchant": line["merchant"], "merchant_name": o.get("name", ""), "merchant_address": o.get("address", ""),
            "merchant_city": o.get("city", ""), "merchant_state": o.get("state", ""), "product_quantity": v["quantity"],
            "status": 8, "is_refund": p["is_refund"], "reviewed": False, "product_price": v["original"],
            "reduction_percent": round(1 - v["after"] / v["original"], 4) if v["original"] else 0.0,
            "unit_price_tax_excl": v["after"], "unit_price_tax_incl": round(v["after"] * (1 + p["tax_rate"]), 2),
            "shipping_price": v["ship"], "tracking_number": "", "carrier_name": "", "ship_date": "",
            "product_type": "travel_package" if line["parent_product_id"] else "", "date_check_in": line["date_check_in"]})
    state["deal_orders"].append(order)
    return {"error": "none", "second": 0, "id_order": oid}


def credit_sms(req):
    user, error = user_cart(req, "aKey", "cartid")
    if error:
        return error
    cartid = user["cartid"]
    if not unpaid_order(req.state, user, cartid):
        return {"error": "Please check out first"}
    code = new_code()
    req.state["deal_sms_codes"][cartid] = code
    send_sms(req.state, user, "Your payment verification code is " + code, code)
    return {"success": "Verification code sent"}


def token_payment(req):
    state, cartid = req.state, req.get("cartid")
    user = user_by_key(state, req.get("aKey"))
    if not user or cartid != user["cartid"]:
        return {"cartid": cartid, "error": KEY_ERROR if not user else "Invalid cart"}
    order = unpaid_order(state, user, cartid)
    if not order:
        return {"cartid": cartid, "error": "Please check out first"}
    if not req.get("vcode") or state["deal_sms_codes"].get(cartid) != req.get("vcode"):
        return {"cartid": cartid, "error": "Wrong Verification Code"}
    total = round(order["total_price"] + order["total_shipping_price"], 2)
    if total > float(user["token"]):
        return {"cartid": cartid, "error": "Insufficient Credit"}
    if any(l["product_quantity"] > stock(state, l["item_id"], l["id_merchant"]) for l in order["lines"]):
        return {"cartid": cartid, "error": LOW}
    for l in order["lines"]:
        package, opt = option(state, l["item_id"])
        p = package or product(state, l["item_id"])
        target = opt or (p if shipped(l["id_merchant"]) else outlet(p, l["id_merchant"]))
        target["quantity_shipping" if target is p else "quantity"] -= l["product_quantity"]
        p["nobought"] += l["product_quantity"]
        l["status"] = 1
    user["token"] = round(float(user["token"]) - total, 2)
    order.update({"status": 2, "payment_method": "Token"})
    del state["deal_sms_codes"][cartid]
    state["deal_carts"].pop(cartid, None)
    taken = [int(u["cartid"]) for u in state["users"]] + [int(o["cartid"]) for o in state["deal_orders"]]
    user["cartid"] = str(max(taken) + 1)
    return {"cartid": user["cartid"], "error": "none", "success": "Payment successful"}


def cart_gateway(req):
    """Card / online banking for the cart: the gateway answers unpaid, so the order stays unpaid."""
    if req.get("action") != "cart":
        return None
    user, error = user_cart(req, "aKey", "cartid")
    if error:
        return json.dumps(error)
    order = unpaid_order(req.state, user, user["cartid"])
    if not order:
        return json.dumps({"error": "Please check out first"})
    return json.dumps({"error": "Payment not completed, order #%s is unpaid" % order["id_order"]})


def order_line(order, l):
    qty = l["product_quantity"]
    return {"id_order": order["id_order"], "id_order_detail": l["id_order_detail"],
            "fid": l["id_order_detail"] if not shipped(l["id_merchant"]) else "0", "product_id": l["product_id"],
            "feature_img": l["feature_img"], "product_name": l["product_name"], "tracking_number": l["tracking_number"],
            "merchant_state": l["merchant_state"], "ship_date": l["ship_date"], "id_merchant": l["id_merchant"],
            "carrier_name": l["carrier_name"], "merchant_name": l["merchant_name"],
            "merchant_address": l["merchant_address"], "merchant_city": l["merchant_city"],
            "date_add": order["date_add"], "review_id": "", "product_quantity": qty, "replace_quantity": 0,
            "status": l["status"], "is_replace": 0, "is_refund": l["is_refund"],
            "allow_review": 1 if l["status"] == 5 and not l["reviewed"] else 0,
            "unit_price_tax_incl": l["unit_price_tax_incl"], "unit_price_tax_excl": l["unit_price_tax_excl"],
            "total_price_tax_incl": round(l["unit_price_tax_incl"] * qty, 2),
            "total_price_tax_excl": round(l["unit_price_tax_excl"] * qty, 2), "shipping_price": l["shipping_price"],
            "product_price": l["product_price"], "reduction_percent": l["reduction_percent"],
            "date_check_in": l["date_check_in"], "product_type": l["product_type"]}


def orders(req):
    user = user_by_key(req.state, req.get("aKey"))
    if not user:
        return {"error": KEY_ERROR}
    tabs = {"confirmed": [], "collected": [], "cancelled": []}
    for order in sorted((o for o in req.state["deal_orders"] if o["idcus"] == user["idcus"]),
                        key=lambda o: o["date_add"], reverse=True):
        for l in order["lines"]:
            tab = "collected" if l["status"] in (5, 9) else "cancelled" if l["status"] in (6, 7, 8) else "confirmed"
            tabs[tab].append(order_line(order, l))
    return tabs


def order_detail(req):
    order = next((o for o in req.state["deal_orders"] if o["id_order"] == req.get("oid")), None)
    if not order:
        return {"error": "Order not found"}
    return {"order": [{"total_price": order["total_price"], "total_shipping_price": order["total_shipping_price"],
                       "payment_method": order["payment_method"], "date_add": order["date_add"],
                       "status": order["status"]}],
            "order_detail": [order_line(order, l) for l in order["lines"]], "product_refund": []}


# ---- wishlist (state "deal_wishlists": user id -> product ids)
def wishlist(req):
    user = user_by_key(req.state, req.get("aKey"))
    if not user:
        return {"error": KEY_ERROR}
    mine = req.state["deal_wishlists"].setdefault(user["idcus"], [])
    pid, action = req.get("product"), req.get("action")
    if action == "list":
        return [listed(product(req.state, p)) for p in mine if product(req.state, p)]
    if action == "del" and not pid:  # delete all
        mine.clear()
        return {"success": "Wishlist emptied"}
    if not product(req.state, pid):
        return {"error": "Product not found"}
    if action == "add":
        if pid not in mine:
            mine.append(pid)
        return {"success": "Added to wishlist"}
    if action == "del":
        if pid not in mine:
            return {"error": "Product not in wishlist"}
        mine.remove(pid)
        return {"success": "Removed from wishlist"}
    return {"error": "Unknown action"}


# ---- free vouchers (state "free_vouchers"; a grab is kept in "voucher_grabs")
def today():
    return datetime.date.today().isoformat()


def voucher(state, vid):
    return next((v for v in state["free_vouchers"] if v["id"] == vid), None)


def voucher_image(v):
    return "https://offers.example/s1/" + v["filepath"] + "/feature_m.jpg"


def free_vouchers(req):
    lat, lng = num(req.get("lt"), None), num(req.get("lg"), None)
    live = [v for v in req.state["free_vouchers"]
            if v["expired"] >= today() and req.get("mid", None) in (None, v["mid"])]  # mid: one merchant's
    if lat is not None and lng is not None:
        live.sort(key=lambda v: km(lat, lng, v["lat"], v["lng"]))
    return {"success": "1" if live else "0",
            "deals": [{"name": v["name"], "id_product": v["id"], "img_path": voucher_image(v), "desc": v["desc"],
                       "price": v["price"], "ori_price": v["ori_price"], "disamount": v["disamount"],
                       "totgrab": v["totgrab"], "dealstype": v["dealstype"], "expired": v["expired"],
                       "isdealsoftheday": v["isdealsoftheday"], "grabs": v["grabs"],
                       "image_path_m": voucher_image(v), "city": v["city"], "state": v["state"]} for v in live]}


def grab_view(state, g):
    v = voucher(state, g["voucher"])
    return {"vid": g["rid"], "voucher_no": g["voucher_no"], "name": v["name"], "title": v["name"],
            "filepath": v["filepath"], "redeemat": v["redeemat"], "date_receive": g["date_receive"],
            "expired": g["expired"], "status": g["status"], "svid": v["id"], "latitude": str(v["lat"]),
            "longtitude": str(v["lng"]), "mtel": v["mtel"], "address": v["address"]}


def grab(req):
    state, user = req.state, user_by_key(req.state, req.get("access_key"))
    if not user:
        return {"message": KEY_ERROR, "result": {"ermsg": KEY_ERROR}}
    v = voucher(state, req.get("deals_id"))
    if not v:
        return {"message": "Voucher not found", "result": {"ermsg": "Voucher not found"}}
    if v["expired"] < today():
        return {"message": "expired", "result": {"ermsg": "This voucher has expired"}}
    if any(g["voucher"] == v["id"] and g["idcus"] == user["idcus"] for g in state["voucher_grabs"]):
        return {"message": "grabbed", "result": {"ermsg": "You have already grabbed this voucher"}}
    if v["grabs"] < 1:
        return {"message": "Fully grabbed", "result": {"ermsg": "Sorry, this voucher is fully grabbed"}}
    v["grabs"] -= 1
    v["totgrab"] += 1
    rid = str(max([int(g["rid"]) for g in state["voucher_grabs"]] + [7000]) + 1)
    until = min(v["expired"], (datetime.date.today() + datetime.timedelta(days=v["valid_days"])).isoformat())
    g = {"rid": rid, "voucher": v["id"], "idcus": user["idcus"], "voucher_no": "V" + v["id"] + rid,
         "date_receive": now(), "expired": until, "status": "pending", "qr": ""}
    state["voucher_grabs"].append(g)
    return {"message": "Success", "result": dict(grab_view(state, g), ermsg="")}


def my_grab(req):
    user = user_by_key(req.state, req.get("access_key"))
    g = next((g for g in req.state["voucher_grabs"] if g["rid"] == req.get("deals_id")), None)
    return g if user and g and g["idcus"] == user["idcus"] else None


def voucher_qr(req):
    g = my_grab(req)
    if not g:
        return {"message": "Voucher not found", "result": {}}
    if g["status"] == "redeemed":
        return {"message": "redeemed", "result": {}}
    if g["expired"] < today():
        return {"message": "expired", "result": {}}
    g["qr"] = g["qr"] or secrets.token_urlsafe(24)  # opaque payload the outlet's scanner looks up
    return {"message": "Success", "result": {"value": g["qr"]}}


def redeem(req):
    g = my_grab(req)
    if not g:
        return {"message": "Voucher not found"}
    if g["status"] == "redeemed":
        return {"message": "redeem"}
    if g["expired"] < today():
        return {"message": "expired"}
    if req.get("redemption_code") != voucher(req.state, g["voucher"])["redeem_code"]:
        return {"message": "Invalid redemption code"}
    g["status"] = "redeemed"
    return {"message": "Success"}


def view_voucher(req):
    g = next((g for g in req.state["voucher_grabs"] if g["rid"] == req.get("vid")), None)
    if not g:
        return {"error": "Voucher not found"}
    return {"vou": [grab_view(req.state, g)], "desc": [{"description": voucher(req.state, g["voucher"])["desc"]}]}


def voucher_penv(state, user):
    """The user's grabbed vouchers by state (pending, accept = redeemed, expired), as dashboard.php's "penv"."""
    penv = {}
    for g in state["voucher_grabs"]:
        if g["idcus"] != user["idcus"]:
            continue
        v = voucher(state, g["voucher"])
        tab = "accept" if g["status"] == "redeemed" else "expired" if g["expired"] < today() else "pending"
        penv.setdefault(tab, []).append({
            "deals_title": v["name"], "rid": g["rid"], "img_path": voucher_image(v), "description": v["desc"],
            "price": v["price"], "ori_price": v["ori_price"], "dis_amt": v["disamount"], "totgrab": v["totgrab"],
            "deals_type": v["dealstype"], "date_expire": g["expired"], "isdealsoftheday": v["isdealsoftheday"],
            "grabs": v["grabs"], "image_path_m": voucher_image(v)})
    return penv or []


def voucher_portal(req):
    if req.host != "voucher-portal.example":
        return None
    rows = "".join("<li>%s: %d left, until %s</li>" % (html.escape(v["name"]), v["grabs"], v["expired"])
                   for v in req.state["free_vouchers"] if v["expired"] >= today())
    return "<html><body><h1>Free vouchers</h1><ul>%s</ul></body></html>" % rows


# ---- promotions and the /ios/new/ forms
def news(req):
    member = user_by_key(req.state, req.get("access_key"))
    if req.get("access_key") and not member:
        return {"error": KEY_ERROR}
    items = [p for p in req.state["deal_promotions"] if member or not p["members_only"]]
    return {"result": {"list": [{"news_id": p["news_id"], "title": p["title"], "feature_img": {"l": p["feature_img"]},
                                 "short_description": p["short_description"], "description": p["description"],
                                 "date_update": p["date_update"]}
                                for p in sorted(items, key=lambda p: p["date_update"], reverse=True)]}}


def item_qr(req):
    """The collect code of a bought item: the user's paid order line fid of product deals_id."""
    user = user_by_key(req.state, req.get("access_key"))
    if not user:
        return {"message": KEY_ERROR, "result": {}}
    line = next((l for o in req.state["deal_orders"] if o["idcus"] == user["idcus"] for l in o["lines"]
                 if l["id_order_detail"] == req.get("fid") and l["product_id"] == req.get("deals_id")
                 and not shipped(l["id_merchant"])), None)
    if not line:
        return {"message": "Item not found", "result": {}}
    if line["status"] in (5, 9):
        return {"message": "redeemed", "result": {}}
    if line["status"] != 1:
        return {"message": "This order is not paid", "result": {}}
    line["qr"] = line.get("qr") or secrets.token_urlsafe(24)  # opaque payload the outlet's scanner looks up
    return {"message": "Success", "result": {"value": line["qr"]}}


def new_forms(req):
    form, kind = req.get("form").lower(), req.get("formType")
    if form == "misc" and kind == "getNewsList":
        return news(req)
    if form == "dashboard" and req.get("type") == "voucher":
        return {"grabDeals": grab, "encryptDeals": voucher_qr, "redeemDeals": redeem}.get(kind, lambda r: None)(req)
    if form == "dashboard" and kind == "encryptDeals" and req.get("type") in ("product", "travel_package"):
        return item_qr(req)
    return None


ROUTES = [
    (r"/ios/neardeals\.php", near_deals),
    (r"/ios/productjson\.php", cart_count),
    (r"/ios/product_detail\.php", product_detail),
    (r"/ios/getTravelPackageOption\.php", package_options),
    (r"/ios/check_quantity\.php", check_quantity),
    (r"/ios/check_price\.php", check_price),
    (r"/ios/addtocart\.php", add_to_cart),
    (r"/ios/updatecart\.php", update_cart),
    (r"/ios/deleteitem\.php", delete_item),
    (r"/ios/cartsummary\.php", cart_summary),
    (r"/ios/payment-mjson\.php", payment_json),
    (r"/ios/checkout_ios\.php", checkout),
    (r"/ios/creditpay_sms\.php", credit_sms),
    (r"/payment/token/validationios\.php", token_payment),
    (r"/ios/epayment\.php", cart_gateway),
    (r"/ios/order\.php", orders),
    (r"/ios/order_history_detail_ios\.php", order_detail),
    (r"/ios/wishlist\.php", wishlist),
    (r"/ios/free-voucherjson\.php", free_vouchers),
    (r"/ios/view-voucher\.php", view_voucher),
    (r"/ios/new/(index\.php)?", new_forms),
    (r"/", voucher_portal),
]
