/*
 * Links a character name to a Person as one Realm-stored row, keyed by a caller-supplied string.
 * All access goes through realmGet$/realmSet$ so a managed proxy can serve it.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.CharacterPersonRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class CharacterPerson extends RealmObject implements CharacterPersonRealmProxyInterface {
    /**
     * The key is taken as passed; nothing here builds it from characterName or person. Equal keys
     * collapse to one stored row.
     */
    @PrimaryKey
    private String charNamePersonName;
    private String characterName;
    /**
     * To-one link to a Person object; on an unmanaged instance it is null until set.
     */
    private Person person;

    public CharacterPerson() {
    }

    /**
     * Sets all three fields through the realmSet$ methods, so it behaves like calling each setter
     * in turn.
     */
    public CharacterPerson(String charNamePersonName, String characterName, Person person) {
        realmSet$charNamePersonName(charNamePersonName);
        realmSet$characterName(characterName);
        realmSet$person(person);
    }

    public String getCharNamePersonName() {
        return realmGet$charNamePersonName();
    }
    public void setCharNamePersonName(String charNamePersonName) {
        realmSet$charNamePersonName(charNamePersonName);
    }

    public String getCharacterName() {
        return realmGet$characterName();
    }
    public void setCharacterName(String characterName) {
        realmSet$characterName(characterName);
    }

    public Person getPerson() {
        return realmGet$person();
    }
    public void setPerson(Person person) {
        realmSet$person(person);
    }

    @Override
    public String realmGet$charNamePersonName() {
        return charNamePersonName;
    }

    public void realmSet$charNamePersonName(String value) {
        charNamePersonName = value;
    }

    @Override
    public String realmGet$characterName() {
        return characterName;
    }

    @Override
    public void realmSet$characterName(String value) {
        characterName = value;
    }

    @Override
    public Person realmGet$person() {
        return person;
    }

    @Override
    public void realmSet$person(Person value) {
        person = value;
    }
}
