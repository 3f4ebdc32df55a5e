package com.orange.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The hand-kept library R must hold the ids aapt gives the resources (pinned in public.xml), and
 * its styleables the same attributes in the same order.
 */
public class ResourceIdsTest {

    @Test
    public void libraryIdsMatchTheAppResourceTable() throws Exception {
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            Class<?> generated = Class.forName("com.orange.vode.fr.R$" + type.getSimpleName());
            for (Field field : type.getFields()) {
                String name = type.getSimpleName() + "." + field.getName();
                if (field.getType() == int.class) {
                    assertEquals(name, field.getInt(null), generated.getField(field.getName()).getInt(null));
                } else {
                    assertArrayEquals(name, (int[]) field.get(null), (int[]) generated.getField(field.getName()).get(null));
                }
                checked++;
            }
        }
        assertEquals(175 + 8, checked);
    }
}
