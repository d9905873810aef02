// Stand-in for Realm Java: the accessor interface its annotation processor generates for model.CharacterPerson.
package io.realm;

public interface CharacterPersonRealmProxyInterface {
    public String realmGet$charNamePersonName();
    public String realmGet$characterName();
    public void realmSet$characterName(String value);
    public com.pelvolor.apps.mediaguide.model.Person realmGet$person();
    public void realmSet$person(com.pelvolor.apps.mediaguide.model.Person value);
}
