/*
 * Holds the people listing of a title: a cast list pairing each character name with a person and
 * that person's ids, plus art and production crew lists whose elements are left untyped.
 */
package com.pelvolor.apps.mediaguide.trakt;

import java.util.List;

public class Credits {
    public List<CastMember> cast;
    public CrewMembers crew;

    public class CastMember {
        public String character;
        public Person person;
    }

    public class Person {
        public PersonIds ids;
        public String name;
        public String biography;
        public String birthplace;
        public String birthday;
        public String homepage;
        /**
         * death is typed Object, so any value it holds has no fixed shape.
         */
        public Object death;
    }

    public class PersonIds {
        public String slug;
        public String imdb;
        public int tmdb;
        public int tvrage;
        public int trakt;
    }

    public class CrewMembers {
        public List<Object> art = null;
        public List<Object> production = null;
    }
}
