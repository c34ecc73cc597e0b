# Stand-in routes for the travel guide screens: place lists and details, galleries, videos, reviews
# (of places, galleries, hotels and deals), favourites, reports, review photo uploads, the guide's
# hotel details, and a plain static-map image. Data: data/travel.json ("travel_*" keys); hotels and
# their bookings are read from data/hotel.json ("booking_hotels", "booking_hotel_bookings").
# Served here:
#   /on/guide-list                        places of a state / near a point / of a kind, paged
#   /on/guide/<place>/<pid>/@<post>/d-only       place details (page without /d-only: its web page)
#   /on/booking/<pid>                     the place's booking page (its transaction_url)
#   /on/video/<place>/<pid>/@<post>/d-only, /on/gallery-video/<gid>/@<link>/d-only   videos, action=addView
#   /on/gallery/<gid>/@<link>/d-only      gallery details; /on/gallery-list, /on/gallery-category
#   /action/action.php                    favorite, favorite-gallery, report, report-gallery
#   /component/review/review.php          review key, rating types, summary, listing, post, reply, useful
#   /component/review/review_apps.php     deal reviews (listing + summary + criteria)
#   /uploads3/imgUpload.php               review photo upload (stores the file names)
#   /hotelbookingdev/hotel/               hoteldetail, showowner, facilitylist, updateBookingReview
#   /maps/api/staticmap                   a plain map tile
import html, math, re, secrets, struct, time, urllib.parse, zlib
from common import KEY_ERROR, AGENT_ERROR, form_is, user_by_agent, user_by_id, user_by_key

LIST_PAGE = 10
GALLERY_PAGE = 4
NEAR_KM = 100
MAX_UPLOAD = 4 * 1024 * 1024
IMG = "http://storage.placeapp.example/image/travel/upload"
GIMG = "https://storage.placeapp.example/image/gallery"
HIMG = "https://storage.placeapp.example/image/hotel"
CATEGORY = {"eat": 1, "play": 2, "see": 3, "shop": 4, "stay": 5}
MNAMEDESC = {"eat": "Places to Eat", "play": "Places to Play", "see": "Places to See", "shop": "Places to Shop",
             "stay": "Places to Stay"}
ASSISTANT = ("travel_agency", "shuttle_service", "currency_exchange")
ITEM_TYPE = {1: "deals", 6: "travel", 12: "gallery"}


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def slug(text):
    return "".join(c if c.isalnum() else "-" for c in text.lower()).strip("-")


def place_by_pid(state, pid):
    return next((p for p in state["travel_places"] if pid and p["pid"] == pid), None)


def gallery_by_id(state, gid):
    return next((g for g in state["travel_galleries"] if gid and g["id"] == gid), None)


def hotel_by(state, name, value):
    return next((h for h in state.get("booking_hotels", []) if value and h.get(name) == value), None)


def user_ref(user):
    """What the review lists give as review_by: the user's access key, which the app compares with its own."""
    return user.get("aKey") or "u" + user.get("idcus", "")


def signed_in(req, value):
    user = user_by_key(req.state, value)
    return user if user and not user.get("suspended") else None


def page_of(items, page, size):
    page = max(page, 1)
    return page, max(1, -(-len(items) // size)), items[(page - 1) * size:page * size]


def int_of(text, default=0):
    try:
        return int(float(text))
    except (TypeError, ValueError):
        return default


# ---- places ----

def folders(base, items):
    out = []
    for title, count in items:
        imgs = ["%s/%s/%d.jpg" % (base, slug(title), n) for n in range(1, count + 1)]
        out.append({"folder_title": title, "folder_name": slug(title), "folder_img": imgs[0], "img": imgs})
    return out


def place_item(p):
    return {"pid": p["pid"], "post_name": p["post_name"], "ctitle": p["ctitle"], "ccity": p["ccity"],
            "cstate": p["cstate"], "mname": p["mname"], "transaction_url": p.get("transaction_url", ""),
            "min_price": p["min_price"]}


def distance_km(a, b):
    lat1, lng1, lat2, lng2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 12742 * math.asin(math.sqrt(h))


def guide_list(req):
    by, found = req.get("search_by"), list(req.state["travel_places"])
    try:
        point = (float(req.get("lat")), float(req.get("lng")))
    except ValueError:
        point = None
    where = lambda p: distance_km(point, (float(p["gps_latitude"]), float(p["gps_longtitude"])))
    if by == "special":
        found = [p for p in found if p["cstate"].lower() == req.get("state").strip().lower()]
    elif by in ASSISTANT:
        found = [p for p in found if by in p["tags"]]
    elif by in CATEGORY:
        found = [p for p in found if p["mname"] == by]
    elif by == "other":
        found = [p for p in found if not req.get("mname") or req.get("mname") in p["tags"]]
        if point:
            found = [p for p in found if where(p) <= NEAR_KM]
        elif req.get("place_name"):
            name = req.get("place_name").lower()
            found = [p for p in found if name in (p["ccity"].lower(), p["cstate"].lower())]
    else:
        found = []
    if point:
        found.sort(key=where)
    page, last, items = page_of(found, int_of(req.get("page"), 1), LIST_PAGE)
    return {"result": {"current_page": page, "last_page": last, "total": len(found),
                       "data": [place_item(p) for p in items]}}


def guide_details(req, pid):
    p = place_by_pid(req.state, pid)
    if not p:
        return {"error": "Place not found"}
    hours = (p["hours"] + [""] * 8)[:8]
    names = ("business_start", "business_start_time", "business_end", "business_end_time")
    d = dict(zip(names, hours[:4]))
    d.update(zip([n + "_sec" for n in names], hours[4:]))
    for name in ("pid", "post_name", "ctitle", "merchantid", "telno", "ccity", "cposcode", "cstate", "cintro",
                 "cstreet", "cstreet2", "s_name", "whattodo", "whattosee", "email", "gps_latitude", "gps_longtitude"):
        d[name] = p[name]
    d.update(must_name=p["mname"], mnamedesc=MNAMEDESC[p["mname"]], ccountry="Malaysia",
             siteurl=p.get("siteurl", ""), instagram_url="", transaction_url=p.get("transaction_url", ""),
             min_price="%.2f" % p["min_price"] if p["min_price"] else "",
             gallery=folders(IMG + "/" + p["pid"], p["folders"]))
    return d


def page_html(title, *lines):
    body = "".join("<p>%s</p>" % html.escape(line) for line in lines)
    return "<html><head><title>%s</title></head><body><h1>%s</h1>%s</body></html>" % (
        html.escape(title), html.escape(title), body)


def guide_page(req, pid):
    p = place_by_pid(req.state, pid)
    if not p:
        return 404, page_html("Not found", "No such place.")
    return page_html(p["ctitle"], p["cintro"], "%s, %s %s, %s" % (p["cstreet"], p["cposcode"], p["ccity"], p["cstate"]),
                     "Tel: " + p["telno"])


def booking_page(req, pid):
    p = place_by_pid(req.state, pid)
    if not p or not p.get("transaction_url"):
        return 404, page_html("Not found", "This place takes no bookings.")
    return page_html("Book " + p["ctitle"], "Tickets from MYR %.2f per person." % p["min_price"], p["cintro"])


# ---- videos and galleries ----

def video_out(v):
    return {k: v[k] for k in v if k != "owner"}


def videos(req, owner):
    if req.get("action") == "addView":
        v = next((v for v in req.state["travel_videos"]
                  if v["owner"] == owner and v["video_id"] == req.get("video_id")), None)
        if not v:
            return {"error": "Video not found"}
        v["total_view"] += 1
        return {"success": "1", "result": {"video_id": v["video_id"], "total_view": v["total_view"]}}
    found = [video_out(v) for v in req.state["travel_videos"] if v["owner"] == owner]
    return {"result": {"count": len(found), "list": found}}


def place_videos(req, pid):
    return videos(req, "place:" + pid)


def gallery_videos(req, gid):
    return videos(req, "gallery:" + gid)


def gallery_images(g):
    return [{size: "%s/%s/%d_%s.jpg" % (GIMG, g["id"], n, size) for size in "lms"} for n in range(1, g["images"] + 1)]


def gallery_item(req, g):
    reviews = reviews_of(req.state, 12, g["id"])
    values = [x["value"] for r in reviews for x in r["ratings"]]
    return {"id": g["id"], "title": g["title"], "link_rewrite": g["link_rewrite"], "type": g["type"],
            "counter": len(reviews), "total_rating": round(sum(values) / len(values) / 100, 2) if values else 0,
            "featured_img_url": gallery_images(g)}


def gallery_details(req, gid):
    g = gallery_by_id(req.state, gid)
    if not g:
        return {"error": "Gallery not found"}
    images = gallery_images(g)
    featured = [video_out(v) for v in req.state["travel_videos"]
                if v["owner"] == "gallery:" + gid and v["status"] == "featured"]
    return {"result": {"id": g["id"], "parent": g["parent"], "title": g["title"], "type": g["type"],
                       "link_rewrite": g["link_rewrite"], "featured_img_url": images, "content": g["content"],
                       "video": {"featured": featured},
                       "gallery": [{"folder_title": g["title"], "folder_name": g["link_rewrite"],
                                    "folder_img": images[0]["l"], "img": [i["l"] for i in images]}]}}


def gallery_page(req, gid):
    g = gallery_by_id(req.state, gid)
    if not g:
        return 404, page_html("Not found", "No such gallery.")
    return page_html(g["title"], *[c["headline"] for c in g["content"]])


def gallery_list(req):
    gid, galleries = req.get("id"), req.state["travel_galleries"]
    if req.get("relation") == "sibling":
        me = gallery_by_id(req.state, gid)
        found = [g for g in galleries if me and g["parent"] == me["parent"] and g["id"] != gid]
    else:
        found = [g for g in galleries if g["parent"] == gid]
    mains = [c for c in req.state["travel_gallery_categories"] if not c["parent"]]
    if req.get("group_by") == "maincat":
        groups = []
        for c in mains:
            items = [gallery_item(req, g) for g in found if g["maincat"] == c["key"]][:GALLERY_PAGE]
            if items:
                groups.append({"main_category": {"name": c["name"], "key": c["key"]}, "data": items})
        return {"result": groups}
    if req.get("maincat"):
        found = [g for g in found if g["maincat"] == req.get("maincat")]
    if req.get("subcat[]"):
        found = [g for g in found if g["subcat"] == req.get("subcat[]")]
    if req.get("ftitle"):
        found = [g for g in found if req.get("ftitle").lower() in g["title"].lower()]
    page, last, items = page_of(found, int_of(req.get("page"), 1), GALLERY_PAGE)
    return {"result": {"current_page": page, "last_page": last, "total": len(found),
                       "data": [gallery_item(req, g) for g in items]}}


def gallery_category(req):
    parent = req.get("maincat")
    return {"result": [{"name": c["name"], "key": c["key"]} for c in req.state["travel_gallery_categories"]
                       if c["parent"] == parent]}


# ---- favourites and reports ----

def favourite_out(p, fav):
    return {"post_id": p["pid"], "favorite_id": fav["favorite_id"], "post_name": p["post_name"], "city": p["ccity"],
            "state": p["cstate"], "feature_img": "%s/%s/re-image" % (IMG, p["pid"]), "category": p["mname"],
            "ctitle": p["ctitle"]}


def action(req):
    user = signed_in(req, req.get("aKey"))
    if not user:
        return {"error": KEY_ERROR}
    state, uid = req.state, user["idcus"]
    method, act, target = req.get("method"), req.get("action"), req.get("target")
    if method == "favorite":
        favs = state["travel_favourites"].setdefault(uid, [])
        if act == "view":
            return {"result": [favourite_out(place_by_pid(state, f["post_id"]), f) for f in favs
                               if place_by_pid(state, f["post_id"])]}
        if not place_by_pid(state, target):
            return {"error": "Place not found"}
        favs[:] = [f for f in favs if f["post_id"] != target]
        if act == "unfavorite":
            return {"success": "unfavourite"}
        last = max([int(f["favorite_id"]) for fs in state["travel_favourites"].values() for f in fs] or [7000])
        favs.append({"favorite_id": str(last + 1), "post_id": target})
        return {"success": "favourite"}
    if method == "favorite-gallery":
        favs = state["travel_gallery_favourites"].setdefault(uid, [])
        if act == "view":
            return {"result": [{"gallery_id": g["id"], "title": g["title"], "link_rewrite": g["link_rewrite"],
                                "featured_img_url": gallery_images(g)}
                               for g in (gallery_by_id(state, f) for f in favs) if g]}
        if not gallery_by_id(state, target):
            return {"error": "Gallery not found"}
        if target in favs:
            favs.remove(target)
        if act == "unfavorite":
            return {"success": "unfavourite"}
        favs.append(target)
        return {"success": "favourite"}
    if method in ("report", "report-gallery"):
        gallery = method == "report-gallery"
        reports = state["travel_gallery_reports" if gallery else "travel_reports"].setdefault(uid, {})
        if act == "view":
            key = "gallery_id" if gallery else "post_id"
            return {"result": [{key: t, "report_description": text} for t, text in reports.items()]}
        if not (gallery_by_id(state, target) if gallery else place_by_pid(state, target)):
            return {"error": "Nothing to report"}
        if not req.get("value").strip():
            return {"error": "Please tell us what is wrong"}
        reports[target] = req.get("value").strip()
        return {"success": "reported"}
    return {"error": "Unknown method"}


# ---- reviews ----

def review_fields(req):
    """The query with rInf's names (joined by "_") given rVal's values in the same order."""
    fields = dict(req.fields)
    names, values = req.get("rInf").split("_"), req.get("rVal").split("_")
    if req.get("rInf"):
        fields.update(zip(names, values))
        if len(values) > len(names) and "sort" not in names:
            fields["sort"] = values[len(names)]
    return fields


def body_lists(req):
    text = req.body.decode("utf-8", "replace") if req.body else ""
    return urllib.parse.parse_qs(text, keep_blank_values=True)


def reviews_of(state, tp, fid):
    return [r for r in state["travel_reviews"] if r["tp"] == tp and r["foreign_id"] == fid and r["status"] == "1"]


def review_by_id(state, rid):
    return next((r for r in state["travel_reviews"] if str(r["id"]) == rid), None)


def target_exists(state, tp, fid):
    if tp == 6:
        return place_by_pid(state, fid)
    if tp == 12:
        return gallery_by_id(state, fid)
    return tp == 1 and fid.isdigit()


def rating_types(state, tp, ct, fid):
    if tp == 6:
        p = place_by_pid(state, fid)
        ct = CATEGORY[p["mname"]] if p else ct
        return state["travel_rating_types"].get("6_%s" % ct, [])
    return state["travel_rating_types"].get(str(tp), [])


def summary(state, tp, ct, fid):
    reviews, rows = reviews_of(state, tp, fid), []
    for t in rating_types(state, tp, ct, fid):
        values = [x["value"] for r in reviews for x in r["ratings"] if x["type"] == t["id"]]
        rows.append({"review_type": str(tp), "category": str(ct), "rating_type": int(t["id"]),
                     "rating_type_desc": t["name"], "rating_total": sum(values), "rating_count": len(values),
                     "actual_rating_count": len(values)})
    return rows


def author(state, r):
    user = user_by_id(state, r["user"]) or {}
    return {"review_by": user_ref(user), "review_role": user.get("role", "customer"),
            "firstname": user.get("fname", ""), "lastname": user.get("lname", "")}


def review_out(state, r):
    place = place_by_pid(state, r["foreign_id"]) if r["tp"] == 6 else None
    hotel = hotel_by(state, "post_id", r["foreign_id"]) if place else None
    replies = [dict(id=x["id"], platform=1, review_type=3, foreign_id=r["id"], title=x["title"],
                    description=x["description"], ratings="", review_key="", updated_date=x["updated_date"],
                    **author(state, x)) for x in reviews_of(state, 3, str(r["id"]))]
    useful = [{"review_by": user_ref(user_by_id(state, uid) or {"idcus": uid})} for uid in r["useful"]]
    out = dict(id=r["id"], platform=1, review_type=r["tp"], item_type=ITEM_TYPE.get(r["tp"], "travel"),
               foreign_id=int(r["foreign_id"]) if r["foreign_id"].isdigit() else 0,
               ratings=[{"type": x["type"], "value": x["value"]} for x in r["ratings"]] or "false",
               title=r["title"], description=r["description"], image_url=r["image_url"] or "none",
               thumbnail_url=r["thumbnail_url"] or "none", company_id=hotel["company_id"] if hotel else "0",
               merchant_id=place["merchantid"] if place else "0", status=r["status"],
               updated_date=r["updated_date"], num_useful=str(len(r["useful"])), fi="0",
               reply={"reply": replies, "useful": useful}, **author(state, r))
    return out


def listing(state, fields, tp, fid):
    reviews = reviews_of(state, tp, fid)
    if fields.get("rid"):
        reviews = [r for r in reviews if str(r["id"]) == fields["rid"]]
    reviews.sort(key=lambda r: r["updated_date"], reverse=True)
    if fields.get("sort", "useful") != "latest":
        reviews.sort(key=lambda r: len(r["useful"]), reverse=True)
    if fields.get("lm", "").isdigit():
        reviews = reviews[:int(fields["lm"])]
    details = {"count": len(reviews)}
    details.update((str(i), review_out(state, r)) for i, r in enumerate(reviews))
    return {"review_details": details}


def review_key(req, fields):
    user = signed_in(req, fields.get("tk"))
    if not user:
        return {"error": KEY_ERROR}
    keys = req.state["travel_review_keys"]
    if user["idcus"] not in keys:
        keys[user["idcus"]] = {"reviewKey": "rk" + secrets.token_hex(6), "rtoken": "rt" + secrets.token_hex(8)}
    return dict(keys[user["idcus"]])


def new_review_id(state):
    return max([r["id"] for r in state["travel_reviews"]] or [9000]) + 1


def post_review(req, fields, user, tp, fid):
    state = req.state
    key = state["travel_review_keys"].get(user["idcus"])
    if not key or fields.get("rk") != key["reviewKey"]:
        return {"error": "Invalid review key"}
    if not target_exists(state, tp, fid):
        return {"error": "Nothing to review"}
    form = body_lists(req) or {k: [v] for k, v in req.form.items()}
    allowed = [t["id"] for t in rating_types(state, tp, fields.get("ct"), fid)]
    pairs = zip(form.get("ratingType[]", []), form.get("ratingValue[]", []))
    ratings = [{"type": t, "value": int_of(v)} for t, v in pairs if t in allowed and 0 < int_of(v) <= 100]
    description = form.get("reviewContent", [""])[0].strip()
    if not ratings and not description:
        return {"error": "Please rate or write your review"}
    posted = form.get("reviewImg[]", [])
    mine = [u for u in state["travel_uploads"] if u["user"] == user["idcus"] and u["file"] in posted]
    review = next((r for r in state["travel_reviews"]
                   if r["tp"] == tp and r["foreign_id"] == fid and r["user"] == user["idcus"]), None)
    if not review:
        review = {"id": new_review_id(state), "tp": tp, "foreign_id": fid, "user": user["idcus"], "useful": [],
                  "status": "1"}
        state["travel_reviews"].append(review)
    review.update(ct=int_of(fields.get("ct")), pf=fields.get("pf", ""), title=form.get("title", [""])[0].strip(),
                  description=description, ratings=ratings, image_url=[u["file"] for u in mine],
                  thumbnail_url=[u["thumb"] for u in mine], updated_date=now())
    return {"success": "Review saved", "result": {"review_id": str(review["id"])}}


def update(req, fields):
    user = signed_in(req, fields.get("tk"))
    if not user:
        return {"error": KEY_ERROR}
    tp, fid = int_of(fields.get("tp")), fields.get("id", "")
    if tp in (3, 9):
        parent = review_by_id(req.state, fid)
        if not parent or parent["tp"] == 3:
            return {"error": "Review not found"}
        if tp == 9:
            if user["idcus"] not in parent["useful"]:
                parent["useful"].append(user["idcus"])
            return {"success": "useful", "result": {"review_id": fid, "num_useful": str(len(parent["useful"]))}}
        text = fields.get("reviewContent", "").strip()
        if not text:
            return {"error": "Please write your reply"}
        reply = {"id": new_review_id(req.state), "tp": 3, "ct": 0, "foreign_id": fid, "pf": fields.get("pf", ""),
                 "user": user["idcus"], "title": "", "description": text, "ratings": [], "image_url": [],
                 "thumbnail_url": [], "updated_date": now(), "useful": [], "status": "1"}
        req.state["travel_reviews"].append(reply)
        return {"success": "Reply posted", "result": {"review_id": str(reply["id"])}}
    return post_review(req, fields, user, tp, fid)


def review(req):
    fields = review_fields(req)
    mt = fields.get("mt")
    if mt == "review":
        return review_key(req, fields)
    if mt == "update" and fields.get("action") == "post-review":
        return update(req, fields)
    if mt == "info":
        tp, ct, fid, rt = int_of(fields.get("tp")), fields.get("ct", ""), fields.get("id", ""), fields.get("rt")
        if rt == "ratingType":
            return rating_types(req.state, tp, ct, fid)
        if rt == "detailsSummary":
            return summary(req.state, tp, ct, fid)
        if rt == "detailsListing":
            return listing(req.state, fields, tp, fid)
    return {"error": "Unknown review request"}


def review_apps(req):
    if req.get("action") != "review_deals":
        return {"error": "Unknown review request"}
    fid = req.get("id")
    return {"listing": listing(req.state, req.fields, 1, fid), "summary": summary(req.state, 1, "", fid),
            "criteria": rating_types(req.state, 1, "", fid)}


def upload(req):
    keys = req.state["travel_review_keys"]
    owner = next((uid for uid, k in keys.items() if req.get("rkey") and k["reviewKey"] == req.get("rkey")), None)
    if req.get("rq") != "upload" or not owner or keys[owner]["rtoken"] != req.get("rtoken"):
        return {"error": "Invalid review key"}
    files = [(name, data) for field, name, data in req.file_list if field == "fileUpload[]"]
    if not files or any(not data or len(data) > MAX_UPLOAD for name, data in files):
        return "Failed to upload Image(s)!"
    folder, done = "/" + req.get("filepath").strip("/"), []
    for name, data in files:
        safe = "".join(c if c.isalnum() or c in "._-" else "_" for c in name)
        stored = "%d_%s" % (len(req.state["travel_uploads"]) + 1, safe)
        done.append({"user": owner, "target": req.get("target"), "original": name, "size": len(data),
                     "file": folder + "/" + stored, "thumb": folder + "/thumb/" + stored})
        req.state["travel_uploads"].append(done[-1])
    return {"reviewImg": "".join("&reviewImg[]=" + u["file"] for u in done),
            "thumbnailImg": "".join("&thumbnailImg[]=" + u["thumb"] for u in done)}


# ---- hotels of the guide ----

def hotel_detail(req):
    h = hotel_by(req.state, "hotel_id", req.get("hotel_id"))
    if not h:
        return {"error": "Hotel not found"}
    more = req.state["travel_hotel_details"].get(h["hotel_id"], {})
    p = place_by_pid(req.state, h["post_id"]) or {}
    gallery = folders(HIMG + "/" + h["hotel_id"], more.get("gallery", []))
    rooms = [{"room_id": r["room_id"], "name": r["name"], "description": r["description"], "price": "%.2f" % r["rate"],
              "people": r["people"], "feature_img": r["feature_img"], "feature_img_2": r["feature_img_2"]}
             for r in h["rooms"]]
    return {"success": "Hotel found", "result": {
        "hotel_id": h["hotel_id"], "company_id": h["company_id"], "post_id": h["post_id"], "name": h["name"],
        "address": h["address"], "city": more.get("city", ""), "state": more.get("state", ""),
        "postcode": more.get("postcode", ""), "country": "Malaysia", "description": more.get("description", ""),
        "star_rating": more.get("star_rating", ""), "check_in": more.get("check_in", ""),
        "check_out": more.get("check_out", ""), "tel_no": p.get("telno", ""), "email": p.get("email", ""),
        "latitude": p.get("gps_latitude", ""), "longitude": p.get("gps_longtitude", ""), "currency": h["currency"],
        "payment_method": h["payment_method"], "feature_img": [f["folder_img"] for f in gallery],
        "gallery_img": gallery, "room": rooms}}


def hotel(req):
    state, act = req.state, req.get("action")
    if form_is(req, "hotelapps") and act == "hoteldetail":
        return hotel_detail(req)
    if form_is(req, "miscapps") and act == "showowner":
        h = hotel_by(state, "post_id", req.get("post_id"))
        if not h:
            return {"error": "No hotel for this place", "error_message": "No hotel for this place"}
        return {"success": "Owner found", "result": {"company_id": h["company_id"], "hotel_id": h["hotel_id"],
                                                      "payment_method": h["payment_method"]}}
    if form_is(req, "miscapps") and act == "facilitylist":
        h = hotel_by(state, "hotel_id", req.get("hotel_id"))
        if not h:
            return {"error": "Hotel not found"}
        return {"success": "Facilities found", "result": [
            {"name": name, "feature_img": "%s/facility/%s.png" % (HIMG, icon)}
            for name, icon in state["travel_hotel_details"].get(h["hotel_id"], {}).get("facilities", [])]}
    if form_is(req, "bookingapps") and act == "updateBookingReview":
        user = user_by_agent(state, req.get("agent"))
        if not user:
            return {"error": AGENT_ERROR}
        booking = next((b for b in state.get("booking_hotel_bookings", []) if b["booking_id"] == req.get("booking_id")
                        and b["user"] == user["idcus"]), None)
        h = booking and hotel_by(state, "hotel_id", booking["hotel_id"])
        r = review_by_id(state, req.get("review_id"))
        if not h:
            return {"error": "Booking not found"}
        if not r or r["user"] != user["idcus"] or r["tp"] != 6 or r["foreign_id"] != h["post_id"]:
            return {"error": "Review not found"}
        booking["review_id"] = str(r["id"])
        return {"success": "Review updated"}
    return None


# ---- map tile ----

def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def static_map(req):
    """A stand-in for the map renderer: one plain tile of the asked size (at most 64 px a side)."""
    w, _, h = req.get("size", "64x64").partition("x")
    return 200, png(min(max(int_of(w, 64), 1), 64), min(max(int_of(h, 64), 1), 64), (226, 232, 220)), "image/png"


def with_groups(regex, handler):
    """A route whose handler also gets the path's groups (the server hands over the request only)."""
    return regex, lambda req: handler(req, *re.fullmatch(regex, req.path).groups())


ROUTES = [
    (r"/on/guide-list", guide_list),
    with_groups(r"/on/guide/[^/]*/([^/]+)/@[^/]*/d-only", guide_details),
    with_groups(r"/on/guide/[^/]*/([^/]+)/@[^/]*", guide_page),
    with_groups(r"/on/booking/([^/]+)", booking_page),
    with_groups(r"/on/video/[^/]*/([^/]+)/@[^/]*/d-only", place_videos),
    with_groups(r"/on/gallery-video/([^/]+)/@[^/]*/d-only", gallery_videos),
    with_groups(r"/on/gallery/([^/]+)/@[^/]*/d-only", gallery_details),
    with_groups(r"/on/gallery/([^/]+)/@?[^/]*", gallery_page),
    (r"/on/gallery-list", gallery_list),
    (r"/on/gallery-category", gallery_category),
    (r"/action/action\.php", action),
    (r"/component/review/review\.php", review),
    (r"/component/review/review_apps\.php", review_apps),
    (r"/uploads3/imgUpload\.php", upload),
    (r"/hotelbookingdev/hotel/(index\.php)?", hotel),
    (r"/maps/api/staticmap", static_map),
]
