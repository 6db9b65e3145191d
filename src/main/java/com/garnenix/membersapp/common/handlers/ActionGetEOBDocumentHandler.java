package com.garnenix.membersapp.common.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * One EOB document: the base64 PDF that EOBDocumentActivity decodes. Broadcast "getEOBDoc": 28, or 8 with fail-reasons.
 */
public class ActionGetEOBDocumentHandler extends ActionDataHandler {

    public ActionGetEOBDocumentHandler(Context context) {
        super(context, "getEOBDoc");
    }

    @Override
    protected void store(JsonObject body, Intent success) {
        beneficiary().setEobDocBase64(body.get("document").getAsString());
    }
}
