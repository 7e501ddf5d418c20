/*
 * Persists server-created subscriptions in the default Realm and queries them back. The JSON
 * constructor builds an unmanaged object from the create response, and save writes it keyed by id.
 * The store's purchase fields are filled through the realmSet$ setters. updateTransactionRelam
 * then sets isUpdated on the stored row, which takes it out of the pending queries; those queries
 * return detached copies made with copyFromRealm.
 */
package com.albelix.IAP;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A subscription created on the SL server for a paywall plan, kept locally until its store purchase
 * has been reported to the server (IAPTransactionApi). "Pending" = bought in the store
 * (a purchase token is stored) but not yet reported (isUpdated false).
 */
public class IAPSubscription extends RealmObject {

    /**
     * Primary key: save replaces a stored row with the same id instead of adding a second one.
     */
    @PrimaryKey
    private String id; // the server's subscription id
    private String subscriptionId;
    private String productId;
    private String methodId;
    private String userId;
    private boolean isUpdated;
    private String orderId;
    private String purchaseToken;
    private boolean acknowledged;
    private long purchaseTime;
    private String packageName;
    private int purchaseState;
    private boolean autoRenewing;

    public IAPSubscription() {
    }

    public IAPSubscription(JSONObject jsonObject) {
        id = jsonObject.optString("id", null);
        // The server id doubles as subscriptionId, so both fields hold the same value after
        // parsing; each key missing from the JSON yields null.
        subscriptionId = id;
        productId = jsonObject.optString("productId", null);
        methodId = jsonObject.optString("methodId", null);
    }

    /**
     * Writes inside one transaction; copyToRealmOrUpdate inserts a new row or overwrites every
     * field of the row with this id.
     */
    public void save() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(this);
        realm.commitTransaction();
    }

    /** Marks the stored subscription as reported to the server. */
    public void updateTransactionRelam(String id) {
        // Acts on the row whose id is the argument, not on this object's id; an unknown id changes
        // nothing. The change is made on the managed row within a transaction.
        Realm realm = Realm.getDefaultInstance();
        IAPSubscription stored = realm.where(IAPSubscription.class).equalTo("id", id).findFirst();
        if (stored != null) {
            realm.beginTransaction();
            stored.realmSet$isUpdated(true);
            realm.commitTransaction();
        }
    }

    public ArrayList<IAPSubscription> getAllPendingSubscription() {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<IAPSubscription> pending = new ArrayList<>();
        // Pending means isUpdated is false and a purchase token is set, so a row with no purchase
        // token is skipped. The copies are detached, so callers can read them outside the Realm.
        for (IAPSubscription subscription : realm.where(IAPSubscription.class).equalTo("isUpdated", false).findAll()) {
            if (subscription.purchaseToken != null) {
                pending.add(realm.copyFromRealm(subscription));
            }
        }
        return pending;
    }

    public IAPSubscription getPendingSubscription() {
        ArrayList<IAPSubscription> pending = getAllPendingSubscription();
        // The first pending copy in query order, or null when none is pending.
        return pending.isEmpty() ? null : pending.get(0);
    }

    /** A copy of the latest subscription created for the product, or null. */
    public static IAPSubscription getSubscription(String productId) {
        Realm realm = Realm.getDefaultInstance();
        IAPSubscription latest = null;
        // Keeps whichever matching row the results yield last and returns a detached copy of it;
        // no match gives null.
        for (IAPSubscription subscription : realm.where(IAPSubscription.class).equalTo("productId", productId).findAll()) {
            latest = subscription;
        }
        return latest == null ? null : realm.copyFromRealm(latest);
    }

    public String getId() {
        return realmGet$id();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return realmGet$productId();
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean getAutoRenewing() {
        return autoRenewing;
    }

    public boolean getAcknowledged() {
        return acknowledged;
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$subscriptionId() {
        return subscriptionId;
    }

    public String realmGet$productId() {
        return productId;
    }

    public String realmGet$methodId() {
        return methodId;
    }

    public void realmSet$productId(String productId) {
        this.productId = productId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public void realmSet$isUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    public void realmSet$orderId(String orderId) {
        this.orderId = orderId;
    }

    public void realmSet$purchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void realmSet$acknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void realmSet$purchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void realmSet$packageName(String packageName) {
        this.packageName = packageName;
    }

    public void realmSet$purchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
