# Stand-in for Facebook's Graph API (graph.facebook.com), a sign-in service that is not rebuilt: it answers
# the "me" request the Facebook SDK sends after its login, for the Facebook account the access token belongs
# to. Data: data/facebook.json ("facebook_accounts": access token -> the account's Graph fields).
# Served here:
#   /v<version>/me?fields=<comma-separated fields>&access_token=<token>   the requested fields of the account


def me(req):
    account = req.state["facebook_accounts"].get(req.get("access_token"))
    if not account:
        return 400, {"error": {"message": "Invalid OAuth access token.", "type": "OAuthException", "code": 190}}
    return {f: account[f] for f in (req.get("fields") or "id").split(",") if f in account}


ROUTES = [
    (r"/v\d+\.\d+/me", me),
]
