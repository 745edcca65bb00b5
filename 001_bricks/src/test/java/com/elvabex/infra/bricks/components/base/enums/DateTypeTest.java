package com.elvabex.infra.bricks.components.base.enums;

import static org.junit.Assert.assertEquals;

import com.elvabex.infra.bricks.session.ILocaleConfig;
import com.elvabex.infra.xmlmapping.XmlInstantiator2;

import java.io.File;
import java.text.DateFormat;
import java.util.Locale;

import org.junit.Test;

public class DateTypeTest {

    /** The site model's patterns are checked through the form site: here a LocaleConfig with none. */
    @Test
    public void inputFormatsDefaultToTheLocaleShortFormats() throws Exception {
        ILocaleConfig config = (ILocaleConfig) XmlInstantiator2.instantiate(new File("src/test/resources/sites/form/locale.xml").toURI().toURL(), null).getRoot();
        assertEquals(Locale.FRANCE, config.getLocale());
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE), DateType.getInputFormat(config, DateType.DateOnly));
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.FRANCE), DateType.getInputFormat(config, DateType.TimeOnly));
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.FRANCE), DateType.getInputFormat(config, DateType.DateAndTime));
    }
}
