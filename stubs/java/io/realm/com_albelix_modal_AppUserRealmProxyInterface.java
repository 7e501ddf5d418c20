// Stand-in for the interface that Realm's annotation processor generates for com.albelix.modal.AppUser
// (Realm Java database): the realmGet$/realmSet$ accessor of each stored field. AppUser implements them.
package io.realm;

public interface com_albelix_modal_AppUserRealmProxyInterface {

    String realmGet$providerId();
    void realmSet$providerId(String value);

    String realmGet$providerType();
    void realmSet$providerType(String value);

    String realmGet$accountId();
    void realmSet$accountId(String value);

    String realmGet$userName();
    void realmSet$userName(String value);

    String realmGet$password();
    void realmSet$password(String value);

    String realmGet$firstName();
    void realmSet$firstName(String value);

    String realmGet$lastName();
    void realmSet$lastName(String value);

    String realmGet$memberId();
    void realmSet$memberId(String value);

    String realmGet$mfUserId();
    void realmSet$mfUserId(String value);

    String realmGet$email();
    void realmSet$email(String value);

    String realmGet$address();
    void realmSet$address(String value);

    String realmGet$token();
    void realmSet$token(String value);

    String realmGet$accessToken();
    void realmSet$accessToken(String value);

    String realmGet$refreshToken();
    void realmSet$refreshToken(String value);

    String realmGet$cardId();
    void realmSet$cardId(String value);

    String realmGet$accessId();
    void realmSet$accessId(String value);

    String realmGet$locationId();
    void realmSet$locationId(String value);

    String realmGet$metaData();
    void realmSet$metaData(String value);
}
