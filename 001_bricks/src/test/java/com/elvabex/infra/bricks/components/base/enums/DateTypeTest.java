package com.elvabex.infra.bricks.components.base.enums;

import static org.junit.Assert.assertEquals;

import com.elvabex.infra.bricks.session.ILocaleConfig;
import com.elvabex.infra.xmlmapping.XmlInstantiator2;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateTypeTest {

    /**
     * A LocaleConfig with no pattern (en_US, short year 'yy'): DateField shows a date with the
     * input format and parses the unchanged text back with it; a year typed with two digits still
     * reads. The site model's patterns are checked through the form site.
     */
    @Test
    public void defaultInputFormatsReadBackTheDatesTheyShow() throws Exception {
        ILocaleConfig config = (ILocaleConfig) XmlInstantiator2.instantiate(new File("src/test/resources/sites/form/locale.xml").toURI().toURL(), null).getRoot();
        Date date = new GregorianCalendar(1940, 0, 1, 9, 30).getTime();
        DateFormat day = DateType.getInputFormat(config, DateType.DateOnly);
        assertEquals("1/1/1940", day.format(date));
        assertEquals(new GregorianCalendar(1940, 0, 1).getTime(), day.parse(day.format(date)));
        assertEquals(new GregorianCalendar(1999, 2, 4).getTime(), day.parse("3/4/99"));
        DateFormat dayAndTime = DateType.getInputFormat(config, DateType.DateAndTime);
        assertEquals(date, dayAndTime.parse(dayAndTime.format(date)));
    }
}
