/*
 * Builds a name-sorted list of countries from the locales the platform knows, each paired with a
 * three-letter code. buildCountryList reads flags and labels from a CountryOptions, fills a
 * CountryContainer, and writes the chosen default entry back into the options' selected field, so
 * the options object is both input and output. Pseudo-entries for Europe, worldwide and an empty
 * no-country row can be mixed in. The container then gives parallel name and code lists and a
 * name-to-code lookup.
 */
package app.util2;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

public final class CountryList
{
    public static final class Country
    {
        // ----------------------------------------------------------------------------

        @NonNull
        public String name = "";
        /**
         * code is a three-letter country code or one of the pseudo-codes EUR, WWW and ***.
         */
        @NonNull
        public String code = "";

        public Country()
        {
        }

        // ----------------------------------------------------------------------------

        @Override
        public String toString()
        {
            // Only the name is returned, so anything that shows a Country through toString shows
            // its name.
            return name;
        }

        // ----------------------------------------------------------------------------

        public Country(@NonNull String name, @NonNull String code)
        {
            this.name = name;
            this.code = code;
        }

        // ----------------------------------------------------------------------------


    }

    // ****************************************************************************

    @SuppressWarnings("unused")
    public static final class CountryContainer
    {
        /**
         * Entries added through add are sorted into place; code that appends to items directly, as
         * buildCountryList does, has to sort the list itself.
         */
        @NonNull
        public ArrayList<Country> items = new ArrayList<>(8);

        // ----------------------------------------------------------------------------

        public int add(@NonNull String name, @NonNull String code)
        {
            // The whole list is re-sorted by name ignoring case, and the new entry's position is
            // returned. indexOf finds this exact object because Country does not override equals,
            // so a duplicate name still gives the new entry's own index. For example, adding Chad
            // to [Austria, Peru] returns 1.
            Country nc = new Country(name, code);

            nc.name = name;
            nc.code = code;

            items.add(nc);

            // List.sort is available from API 24 (Android N); older versions use Collections.sort
            // with the same comparator.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                items.sort(new Comparator<Country>()
                {
                    public int compare(Country c1, Country c2)
                    {
                        return c1.name.compareToIgnoreCase(c2.name);
                    }
                });
            }
            else
            {
                Collections.sort(items, new Comparator<Country>()
                {
                    public int compare(Country c1, Country c2)
                    {
                        return c1.name.compareToIgnoreCase(c2.name);
                    }
                });
            }

            return this.items.indexOf(nc);
        }

        // ----------------------------------------------------------------------------
        // get a string list of the 'names' in this list
        //

        @NonNull
        public ArrayList<String> getNames()
        {
            // Names come in current list order, so index i matches items and getCodes at i.
            ArrayList<String> ret = new ArrayList<>(this.items.size());
            for (Country nc : this.items) ret.add(nc.name);
            return ret;
        }

        // ----------------------------------------------------------------------------
        // get a string list of the 'codes' in this list
        //

        @NonNull
        public ArrayList<String> getCodes()
        {
            ArrayList<String> ret = new ArrayList<>(this.items.size());
            for (Country nc : this.items) ret.add(nc.code);
            return ret;
        }

        // ----------------------------------------------------------------------------
        // find the ISO 3 code for the defined 'name' (search for Nepal, get NPL) etc
        //

        @NonNull
        public String codeForName(@NonNull String name)
        {
            // Linear, case-insensitive search on name in which the first match wins and an unknown
            // name returns an empty string; the result may also be a pseudo-code such as EUR.
            for (Country nc : items)
            {
                if (name.compareToIgnoreCase(nc.name) == 0)
                {
                    return nc.code;
                }
            }

            return "";
        }

        // ----------------------------------------------------------------------------

        public CountryContainer()
        {
            this.items = new ArrayList<>(8);
        }

        // ----------------------------------------------------------------------------

        public CountryContainer(int iExpectedMaxItemsCount)
        {
            this.items = new ArrayList<>(iExpectedMaxItemsCount);
        }

        // ----------------------------------------------------------------------------
    }

    // ****************************************************************************

    public static final class CountryOptions
    {
        @NonNull
        public Context context;
        /**
         * Output of buildCountryList rather than an input: it is reset to null at the start.
         */
        @Nullable
        public Country selected;
        /**
         * Each include flag adds one pseudo-entry, and the two labels name the Europe and
         * worldwide rows.
         */
        public boolean includeNone = false;
        public boolean includeEurope = false;
        public boolean includeWorldwide = false;
        @NonNull
        public String europeLabel;
        @NonNull
        public String worldwideLabel;

        // ----------------------------------------------------------------------------

        public CountryOptions(@NonNull Context context)
        {
            this.context = context;
            this.selected = null;
            this.includeNone = false;
            this.includeEurope = false;
            this.includeWorldwide = false;
            this.europeLabel = "Europe";
            this.worldwideLabel = "World-wide";
        }

        // ----------------------------------------------------------------------------
    }

    // ****************************************************************************

    public CountryList()
    {
    }

    // ****************************************************************************

    @NonNull
    public static CountryContainer buildCountryList(@NonNull CountryOptions opt)
    {
        try
        {
            opt.selected = null;

            CountryContainer cc = new CountryContainer(300);
            Locale[] locales = Locale.getAvailableLocales();
            HashSet<String> dns = new HashSet<>(300);
            Locale def = Locale.getDefault();

            // Placeholder kept when the default locale's three-letter country code cannot be read.
            String iso3def = "***";
            try
            {
                iso3def = def.getISO3Country();
            }
            catch (Exception e)
            {
            }

            for (Locale lx : locales)
            {
                // The English country name is the duplicate key, so the many locales that share
                // one country produce a single entry. Locales with no country give an empty name
                // and are skipped.
                String dn = lx.getDisplayCountry(Locale.ENGLISH);

                if (dn.length() > 0)
                {
                    if (!dns.contains(dn))
                    {
                        String iso3 = null;
                        try
                        {
                            // getISO3Country throws MissingResourceException when no three-letter
                            // code exists. Such a locale is left out and its name is not marked as
                            // seen, so a later locale with the same name can still add it.
                            iso3 = lx.getISO3Country();
                        }
                        catch (Exception e)
                        {
                            iso3 = null;
                        }

                        if (iso3 != null)
                        {
                            dns.add(dn);
                            // The shown name is in the device's default language, while duplicates
                            // were detected by the English name.
                            Country nc = new Country(lx.getDisplayCountry(), iso3);
                            cc.items.add(nc);

                            // Marks the default locale's country; if several entries carry that
                            // code, the last one seen is kept.
                            if (nc.code.equalsIgnoreCase(iso3def))
                            {
                                // found
                                opt.selected = nc;
                            }
                        }
                    }
                }
            }

            // Europe and Worldwide are added 'as if' they were countries
            //
            if (opt.includeEurope)
            {
                Country nc = new Country();
                nc.name = opt.europeLabel;
                nc.code = "EUR";
                cc.items.add(nc);
            }

            if (opt.includeWorldwide)
            {
                Country nc = new Country();
                nc.name = opt.worldwideLabel;
                nc.code = "WWW";
                cc.items.add(nc);
            }

            // since europe and worldwide are added unsorted (at end of list)
            // then sort whole list
            //
            if (cc.items.size() > 0)
            {
                Collections.sort(cc.items, new Comparator<Country>()
                {
                    public int compare(Country c1, Country c2)
                    {
                        return c1.name.compareToIgnoreCase(c2.name);
                    }
                });

                // if the default locale's country wasn't found, select the first item
                //
                if (opt.selected == null)
                {
                    opt.selected = cc.items.get(0);
                }
            }

            // we can support (no country) at the top
            //

            if (opt.includeNone)
            {
                Country nc = new Country();
                nc.name = "";
                nc.code = "***";
                // Inserted after sorting so the empty row stays at index 0. A non-empty list has
                // already set selected above, so this row becomes selected only when nothing else
                // was added.
                cc.items.add(0, nc);

                // default to this if there is no 'selected'
                if (opt.selected == null)
                {
                    opt.selected = cc.items.get(0);
                }
            }

            return cc;
        }
        catch (Exception e)
        {
            // Any failure gives an empty container, and opt.selected keeps whatever was assigned
            // before the exception.
            e.printStackTrace();
            return new CountryContainer();
        }

    }

    // ****************************************************************************
}
