package com.oplus.smartenginehelper.entity;

/*
 * Stand-in for com.oplus.smartenginehelper.entity.ClickEntity (what a tap on a card view does), part of the phone maker's SDK that no registry serves. Written from its
 * callers: it does the work they rely on in this process.
 */
import org.json.JSONObject;

public abstract class ClickEntity {
    /** The entity as the card host reads it. */
    public abstract JSONObject toJson();
}
