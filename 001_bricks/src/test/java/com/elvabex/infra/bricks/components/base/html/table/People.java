/*
 * Data for the table test site. Five fixed rows are built anew on every call to getRows. The fixed
 * paging and kind values are exposed as getters. The list of selected ids is kept in the session
 * bean and can be replaced through its setter.
 */
package com.elvabex.infra.bricks.components.base.html.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rows of the table test site, kept in the session. */
public class People {

    public static class Person {
        private int id;
        private String name;
        private long kind;

        Person(int iId, String iName, long iKind) {
            id = iId;
            name = iName;
            kind = iKind;
        }

        public int getId() { return id; }
        public String getName() { return name; }
        public long getKind() { return kind; }
    }

    /**
     * Ids of the checked rows. A posted selection replaces the whole list.
     */
    private List<Integer> selected = new ArrayList<Integer>();

    public List<Person> getRows() {
        // Row 1's name holds HTML special characters and row 2 has a null name, so both escaping
        // and an empty cell can be checked.
        return Arrays.asList(new Person(1, "Bob <&>", 1), new Person(2, null, 2), new Person(3, "cy", 1),
                new Person(4, "ann", 2), new Person(5, "Bea", 1));
    }

    public int getPerPage() { return 2; }
    public boolean isHidden() { return false; }
    public Long getTwo() { return 2L; }
    public List<Integer> getSelected() { return selected; }
    public void setSelected(List<Integer> iSelected) { selected = iSelected; }
}
