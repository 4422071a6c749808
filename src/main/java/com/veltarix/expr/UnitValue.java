/*
 * Models a measurement unit inside an expression by matching the raw input text against a fixed
 * chain of spellings. Each match sets siUnit (the base unit the value is expressed in), factor (a
 * decimal string scaling one of this unit to that base) and canonicalSymbol. Input that no branch
 * accepts keeps siUnit "?", which isUnknown checks for. Currency branches read the static
 * currencyRates map at construction, so rates must be stored before a UnitValue is built. simplify
 * rebuilds the node from input, and toLatex, toHtml and toText all render the raw input text.
 */
package com.veltarix.expr;

import java.util.HashMap;

public class UnitValue extends MathExpr {

	/**
	 * Stays "?" only when no branch in the constructor matches; isUnknown treats exactly that
	 * value as an unknown unit.
	 */
	public String siUnit = "?";
	public String input = "?";
	/**
	 * Kept as a decimal string rather than a number, e.g. km holds "1000", so 3 km corresponds to
	 * 3000 m; unmatched input keeps "1".
	 */
	public String factor = "1";
	/**
	 * Starts as the raw input and is only overwritten by branches that set it, so ppm, henry,
	 * farad, lbf and euro keep whatever spelling was typed.
	 */
	public String canonicalSymbol;
	/** Exchange rates to EUR, keyed by currency code */
	public static HashMap currencyRates = new HashMap();

	/**
	 * One else-if chain, so the first matching branch wins and the order of branches decides
	 * overlaps; nothing is reported for unmatched text, which leaves the field defaults in place.
	 */
	public UnitValue(String var) {

		input = var;

		canonicalSymbol = var;
		if (sameAs(var, "ppm")) {

			// ppm gets its own base "dummy" with factor 1e-6, so it never shares a base with any
			// other unit here.
			siUnit = "dummy";
			factor = "0.000001";

		}
		else

		if (equalsEither(var, "i", "j")) {

			// i and j become their own base units with factor 1, which also makes isUnknown report
			// them as known.
			factor = "1";
			siUnit = var;
		}
		
		
		else if (sameAs(var, "K")) {
		

			factor = "1";
			siUnit = var;
		}
		 
	    // === Kraft (Force) ===
		else if (equalsAny(var, "kN", "KN", "KILONEWTON", "kilonewton", "KiloNewton")) {
			factor = "1000";                   // 1 kN = 1000 N
			siUnit = "N";
			canonicalSymbol = "kN";

		} else if (sameAs(var, "lbf")) {
			factor = "4.4482216152605";        // 1 lbf = 4.448 N
			siUnit = "N";
		}
		  
		
		
		
		else if (equalsAny(var,"n", "N", "NEWTON", "newton", "Newton")) {

			factor = "1";
			siUnit = "N";
			canonicalSymbol = "N";

		} else if (equalsAny(var,"meter","Meter","METER","metre", "m", "M")) {

			factor = "1";
			siUnit = "m";
			canonicalSymbol = "m";

		} else if (equalsAny(var,"KM", "Km", "km")) {

			factor = "1000";
			siUnit = "m";
			canonicalSymbol = "km";

		} else if (sameAs(var, "dm")) {

			factor = "0.1";
			siUnit = "m";
			canonicalSymbol = "dm";

		} else if (equalsAny(var,"CM", "zentimeter", "Zentimeter", "cm", "centimeters", "centimetre", "centimeter")) {

			factor = "0.01";
			siUnit = "m";
			canonicalSymbol = "cm";

		} else if (sameAs(var, "um")) {

			factor = "0.000001";
			siUnit = "m";
			canonicalSymbol = "um";

		} else if (equalsEither(var, "MM", "mm")) {

			factor = "0.001";
			siUnit = "m";
			canonicalSymbol = "mm";

		} else if (equalsAny(var,"Nm", "nM", "NM", "nm")) {

			factor = "0.000000001";
			siUnit = "m";
			canonicalSymbol = "nm";

		} else if (equalsAny(var,"pM", "Pm", "PM", "pm")) {

			factor = "0.000000000001";
			siUnit = "m";
			canonicalSymbol = "pm";

		}
		
		
		else if (sameAs(var, "mH")) {

			factor = "0.001";
			siUnit = "H";

		} else if (sameAs(var, "uH")) {

			factor = "0.000001";
			siUnit = "H";

		} else if (sameAs(var, "nH")) {

			factor = "0.000000001";
			siUnit = "H";

		} else if (sameAs(var, "pH")) {

			factor = "0.000000000001";
			siUnit = "H";

		} else if (sameAs(var, "H")) {

			factor = "1";
			siUnit = "H";

		}
		
		else if (sameAs(var, "mF")) {

			factor = "0.001";
			siUnit = "F";

		} else if (sameAs(var, "uF")) {

			factor = "0.000001";
			siUnit = "F";

		} else if (sameAs(var, "nF")) {

			factor = "0.000000001";
			siUnit = "F";

		} else if (sameAs(var, "pF")) {

			factor = "0.000000000001";
			siUnit = "F";

		} else if (sameAs(var, "F")) {

			factor = "1";
			siUnit = "F";

		}

		else if (equalsAny(var,"h", "hour", "Hour", "HOUR", "hours", "Hours", "HOURS")
				|| equalsAny(var,"stunde", "Stunde", "STUNDE", "stunden", "Stunden", "STUNDEN", "std")) {

			// 3600 = 60 × 60 seconds; canonicalSymbol is whatever keepFirst returns for the two
			// names given.
			factor = "3600";
			siUnit = "s";
			canonicalSymbol = keepFirst("Stunde", "hour");

		} else if (sameAs(var, "d")) {

			// The bare "d" is caught here before the tag and day branches further down, which use
			// the same 86400 = 24 × 3600 seconds.
			factor = "86400";
			siUnit = "s";
			canonicalSymbol = keepFirst("Tag", "day");

		} else if (equalsAny(var,"ms", "millisec", "millisecs", "millisecond", "milliseconds")) {

			factor = "0.001";
			siUnit = "s";
			canonicalSymbol = "ms";

		} else if (equalsAny(var,"us", "microsec", "microsecs", "microsecond", "microseconds")) {

			factor = "0.000001";
			siUnit = "s";
			canonicalSymbol = "us";

		} else if (equalsAny(var,"ns", "nanosec", "nanosecs", "nanosecond", "nanoseconds")) {

			factor = "0.000000001";
			siUnit = "s";
			canonicalSymbol = "ns";

		} else if (equalsAny(var,"ps", "picosec", "picosecs", "picosecond", "picoseconds")) {

			factor = "0.000000000001";
			siUnit = "s";
			canonicalSymbol = "ps";

		} else if (equalsAny(var,"s", "sec", "Sec", "SEC", "Sek", "SEK", "second", "Second")
				|| equalsAny(var,"SECOND", "seconds", "Seconds", "SECONDS", "sekunde", "sekunden", "Sekunde")
				|| equalsAny(var,"Sekunden", "SEKUNDE", "SEKUNDEN", "sek")) {

			factor = "1";
			siUnit = "s";
			canonicalSymbol = "s";

		} else if (equalsAny(var,"minute", "Minute", "MINUTE", "minuten", "Minuten")
				|| equalsAny(var,"MINUTEN", "minutes", "Minutes", "MINUTES", "min")) {

			// 60 seconds per minute; "min" is accepted here alongside the written-out forms.
			factor = "60";
			siUnit = "s";
			canonicalSymbol = keepFirst("Minute", "minute");

		} else if (equalsAny(var,"week", "Week", "WEEK", "weeks", "Weeks")
				|| equalsAny(var,"woche", "Woche", "wochen", "Wochen")) {

			// 604800 = 7 × 86400 seconds.
			factor = "604800";
			siUnit = "s";
			canonicalSymbol = keepFirst("Woche", "week");

		} else if (equalsAny(var,"year", "YEAR", "YEARS", "years", "Year")
				|| equalsAny(var,"Years", "jahre", "Jahre", "jahr", "Jahr")) {

			// 31536000 = 365 × 86400 seconds, a year of 365 days.
			factor = "31536000";
			siUnit = "s";
			canonicalSymbol = keepFirst("Jahr", "year");

		} else if (equalsAny(var,"tag", "Tag", "tage", "Tage")) {

			factor = "86400";
			siUnit = "s";
			canonicalSymbol = keepFirst("Tag", "day");

		} else if (equalsAny(var,"day", "Day", "DAY", "days", "Days")) {

			factor = "86400";
			siUnit = "s";
			canonicalSymbol = keepFirst("Tag", "day");

		} else if (equalsAny(var,"month", "Month", "MONTH", "months", "Months")
				|| equalsAny(var,"monat", "Monat", "monate", "Monate", "MONAT", "MONATE")) {

			// 2419200 = 28 × 86400 seconds, so a month here is 28 days.
			factor = "2419200";
			siUnit = "s";
			canonicalSymbol = keepFirst("Monat", "month");

		}
		else if (equalsAny(var,"euro", "Euro", "EURO", "teuro", "Teuro")
				|| equalsAny(var,"euronen", "eur", "Eur", "EUR")) {

			// Euro is the base for every currency branch below, with factor 1 and no
			// canonicalSymbol assignment, so the input spelling is kept.
			factor = "1";
			siUnit = "eur";

		} else if (equalsAny(var,"unze", "unzen", "Unze", "oz", "ounce", "ounces")) {

			factor = "0.028349523125";
			siUnit = "kg";
			canonicalSymbol = "oz";

		} else if (equalsAny(var,"feinunze", "feinunzen", "Feinunze", "Feinunzen", "toz", "troyounce", "troyounces")) {

			factor = "0.0311034768";
			siUnit = "kg";
			canonicalSymbol = keepFirst("oz.tr", "t.oz");

		} else if (equalsAny(var,"Kg", "KG", "kilogram", "kilograms") || equalsAny(var,"kg", "Kilo", "Kilogramm", "KILO", "kilo")) {

			factor = "1";
			siUnit = "kg";
			canonicalSymbol = "kg";

		} else if (equalsAny(var,"gramm", "Gramm", "GRAMM", "grams", "gram", "g")) {

			factor = "0.001";
			siUnit = "kg";
			canonicalSymbol = "g";

		} else if (equalsAny(var,"lb", "LB", "pound", "pounds", "Pound", "Pounds", "POUND", "POUNDS")) {

			factor = "0.45359237";
			siUnit = "kg";
			canonicalSymbol = "lb";

		} else if (equalsEither(var,"pfund", "Pfund")) {

			// Pfund is 0.5 kg, distinct from the pound branch above at 0.45359237 kg.
			factor = "0.5";
			siUnit = "kg";
			canonicalSymbol = "Pfund";

		} else if (equalsAny(var,"milligram", "milligramm", "MilliGramm", "MILLIGAMM", "mg")) {

			// 1 mg = 0.001 g = 0.000001 kg.
			factor = "0.000001";
			siUnit = "kg";
			canonicalSymbol = "mg";

		} else if (equalsAny(var,"T", "ton", "tons", "Ton", "TON", "tonnen", "Tonnen", "Tonne")) {

			// A bare "T" lands here as a tonne of 1000 kg.
			factor = "1000";
			siUnit = "kg";
			canonicalSymbol = keepFirst("Tonne", "ton");

		} else if (equalsAny(var,"Ohm", "OHM", "ohm")) {

			factor = "1";
			siUnit = "ohm";
			canonicalSymbol = keepFirst("Ohm", "Ohm");

		} else if (equalsAny(var,"kohm", "kOhm", "KOHM")) {

			factor = "1000";
			siUnit = "ohm";
			canonicalSymbol = keepFirst("kOhm", "kOhm");

		} else if (equalsAny(var,"Mohm", "MOhm", "MOHM")) {

			factor = "1000000";
			siUnit = "ohm";
			canonicalSymbol = keepFirst("MOhm", "MOhm");

		} else if (equalsAny(var,"mohm", "mOhm", "mOHM")) {

			factor = "0.001";
			siUnit = "ohm";
			canonicalSymbol = keepFirst("mOhm", "mOhm");

		} else if (equalsAny(var,"W", "watt", "Watt", "WATT", "w")) {

			factor = "1";
			siUnit = "W";
			canonicalSymbol = "W";

		} else if (equalsAny(var,"kW", "kw", "KW")) {

			factor = "1000";
			siUnit = "W";
			canonicalSymbol = "kW";

		} else if (equalsEither(var,"mw", "mW")) {

			factor = "0.001";
			siUnit = "W";
			canonicalSymbol = "mW";

		} else if (equalsEither(var,"Mw", "MW")) {

			factor = "1000000";
			siUnit = "W";
			canonicalSymbol = "MW";

		} else if (equalsAny(var,"hp", "HP", "PS")) {

			// hp and PS share the same factor in watts and both render canonically as "PS".
			factor = "745.69987158";
			siUnit = "W";
			canonicalSymbol = "PS";

		} else if (equalsAny(var,"J", "joule", "Joule")) {

			factor = "1";
			siUnit = "J";
			canonicalSymbol = "J";

		} else if (equalsAny(var,"KJ", "kJ", "kjoule", "kJoule", "KJoule", "kilojoule", "KiloJoule", "Kilojoule")) {

			factor = "1000";
			siUnit = "J";
			canonicalSymbol = "kJ";

		} else if (equalsAny(var,"MJ", "MJoule", "megajoule", "MegaJoule", "Megajoule")) {

			factor = "1000000";
			siUnit = "J";
			canonicalSymbol = "MJ";

		} else if (equalsAny(var,"GJ", "GJoule", "gigajoule", "GigaJoule", "Gigajoule")) {

			factor = "1000000000";
			siUnit = "J";
			canonicalSymbol = "GJ";

		} else if (equalsAny(var,"cal", "calorie", "Calorie", "Kalorie", "kalorie")
				|| equalsAny(var,"cals", "calories", "Calories", "Kalorien", "kalorien")) {

			factor = "4.1868";
			siUnit = "J";
			canonicalSymbol = "cal";

		} else if (equalsAny(var,"kcal", "kilocalorie", "KiloCalorie", "KiloKalorie", "kilokalorie")
				|| equalsAny(var,"kcals", "kilocalories", "KiloCalories", "KiloKalorien", "kilokalorien")) {

			factor = "4186.8";
			siUnit = "J";
			canonicalSymbol = "kcal";

		} else if (equalsAny(var,"kWh", "KWh", "kwh")) {

			factor = "1";
			// kWh has its own base "KWh" instead of J, so kWh and the joule units above never
			// share a base.
			siUnit = "KWh";
			canonicalSymbol = "kWh";

		} else if (equalsAny(var,"A", "ampere", "Ampere", "Amp")) {

			factor = "1";
			siUnit = "A";
			canonicalSymbol = "A";

		} else if (equalsEither(var,"ma", "mA")) {

			factor = "0.001";
			siUnit = "A";
			canonicalSymbol = "amp";
			canonicalSymbol = "mA";

		} else if (equalsAny(var,"v", "volt", "Volt", "VOLT", "V")) {

			factor = "1";
			siUnit = "V";
			canonicalSymbol = "V";
			
			
			
        } else if (equalsAny(var,"Kv", "kv", "KV", "kV")) {

			factor = "1000";
			siUnit = "V";
			canonicalSymbol = "kV";
			
        } else if (equalsEither(var,"mv", "mV")) {

			factor = "0.001";
			siUnit = "V";
			canonicalSymbol = "mV";

		} else if (equalsAny(var,"L", "liter", "Liter", "LITER", "litre", "l")) {

			factor = "1";
			// Litre is the volume base; ml and gallon are scaled against it.
			siUnit = "L";
			canonicalSymbol = keepFirst("l", "l");

		} else if (equalsEither(var,"mL", "ml")) {

			factor = "0.001";
			siUnit = "L";
			canonicalSymbol = keepFirst("ml", "ml");

		} else if (equalsAny(var,"bit", "BIT", "BITS", "Bit", "bits", "Bits")) {

			factor = "1.220703125E-4"; // 1 bit = 1/8192 KB = 1/(8*1024) KB
			siUnit = "KB";
			canonicalSymbol = "bit";

		} else if (equalsAny(var,"kilobit", "kilobits", "Kilobit", "KILOBIT", "Kilobits")
				|| equalsAny(var,"kbit", "kBit", "KBIT", "kbits", "kBits", "KBITS", "KILOBITS")) {

			factor = divide(null, "1.0", "8"); // 1 kbit = 1/8 KB
			siUnit = "KB";
			canonicalSymbol = "kbit";

		} else if (equalsAny(var,"megabit", "megabits", "Megabit", "Megabits", "MEGABIT", "mbit")
				|| equalsAny(var,"MBit", "MBIT", "mbits", "MBITS", "MEGABITS")) {

			// 128 = 1024 / 8: a megabit is 1024 kbit at 1/8 KB each.
			factor = "128.0";
			siUnit = "KB";
			canonicalSymbol = "Mbit";

		} else if (equalsAny(var,"gigabit", "gigabits", "Gigabit", "Gigabits", "GIGABIT", "gbit")
				|| equalsAny(var,"GBit", "GBIT", "gbits", "GBITS", "GIGABITS")) {

			// 1048576 / 8 = 131072 KB per gigabit, built with divide like the kilobit factor.
			factor = divide(null, "1048576", "8");
			siUnit = "KB";
			canonicalSymbol = "Gbit";

		} else if (equalsAny(var,"B", "byte", "BYTE", "Byte", "Bytes", "bytes", "BYTES")) {

			factor = "9.765625E-4";   // 1 B = 1/1024 KB
			siUnit = "KB";
			canonicalSymbol = "byte";

		} else if (equalsAny(var,"KB", "kB", "kilobyte", "kilobytes", "Kilobyte", "Kilobytes")
				|| equalsAny(var,"KILOBYTE", "KILOBYTES", "kb", "kbyte", "kbytes")) {

			factor = "1";   // 1 KB = 1 KB (base unit)
			siUnit = "KB";
			canonicalSymbol = "KB";

		} else if (equalsAny(var,"MB", "megabyte", "Megabyte", "MEGABYTE", "megabytes", "Megabytes")
				|| equalsAny(var,"MEGABYTES", "mb", "mbyte", "mbytes")) {

			factor = "1024";   // 1 MB = 1024 KB
			siUnit = "KB";
			canonicalSymbol = "MB";

		} else if (equalsAny(var,"GB", "Gigabyte", "Gigabytes", "GIGABYTE", "GIGABYTES", "gb", "gbyte", "gbytes")) {

			factor = "1048576";	  // 1 GB = 1024 MB = 1048576 KB
			siUnit = "KB";
			canonicalSymbol = "GB";

		} else if (equalsAny(var,"TB", "tb", "tbyte", "tbytes")) {

			factor = "1073741824"; // 1 TB = 1024 GB = 1073741824 KB
			siUnit = "KB";
			canonicalSymbol = "TB";

		} else if (equalsAny(var,"meile", "mile", "meilen", "miles", "mi")
				|| equalsAny(var,"MILE", "MILES", "Meile", "Meilen")) {

			factor = "1609.344";
			siUnit = "m";
			canonicalSymbol = "mi";

		} else if (equalsAny(var,"yard", "yards", "yd")) {

			factor = "0.9144";
			siUnit = "m";
			canonicalSymbol = "yd";

		} else if (equalsAny(var,"gal", "GAL", "GALLON", "gallon", "gallone", "GALLONE", "gallons", "gallonen")) {

			factor = "3.78541178";
			siUnit = "L";
			canonicalSymbol = "gallon";

		} else if (equalsAny(var,"in", "inch", "zoll", "INCH", "Inch", "ZOLL", "Zoll")) {

			factor = "0.0254";
			siUnit = "m";
			canonicalSymbol = "inch";

	} else if (equalsAny(var,"mils", "Mils", "MILS")) {

			// A mil is a thousandth of an inch: 0.0254 / 1000 = 0.0000254 m.
			factor = "0.0000254";
			siUnit = "m";
			canonicalSymbol = "mils";

		} else if (equalsAny(var,"nmi", "seamile", "seemeile", "Seemeile", "seamiles", "seemeilen", "Seemeilen")) {

			// 1 nautical mile = 1852 m
			factor = "1852";
			siUnit = "m";
			canonicalSymbol = "nmi";

		} else if (equalsAny(var,"ly", "lightyear", "lightyears", "lichtjahr", "Lichtjahre", "Lightyear", "Lichtjahr")) {

			// 1 ly = 9.4605284 × 10^15 m
			factor = "9460528400000000";
			siUnit = "m";
			canonicalSymbol = "ly";

} else if (equalsAny(var,"feet", "fuss", "ft", "FEET", "foot", "FOOT", "Fuss", "feets")) {

			factor = "0.3048";
			siUnit = "m";
			canonicalSymbol = "ft";

		} else if (equalsAny(var,"ghz", "gHz", "gHZ", "GHz", "GHZ")) {

			// Frequency branches scale to Hz by powers of 1000 from kHz to GHz.
			factor = "1000000000";
			siUnit = "Hz";
			canonicalSymbol = "GHz";

		} else if (equalsAny(var,"mhz", "mHz", "mHZ", "MHz", "MHZ")) {

			factor = "1000000";
			siUnit = "Hz";
			canonicalSymbol = "MHz";

		} else if (equalsAny(var,"khz", "kHz", "kHZ", "KHz", "KHZ")) {

			factor = "1000";
			siUnit = "Hz";
			canonicalSymbol = "kHz";

		} else if (equalsAny(var,"hz", "Hz", "HZ")) {

			factor = "1";
			siUnit = "Hz";
			canonicalSymbol = "Hz";

} else if (equalsAny(var,"uk", "gbp", "UK", "GBP")) {
	
			// The factor defaults to 1 and is replaced only when currencyRates holds the lowercase
			// code, e.g. a stored "gbp" → "1.17" makes factor "1.17"; stored values must be
			// Strings or the cast throws. The lookup happens once here, so later map changes do
			// not reach existing instances.
			factor = "1";
			if (currencyRates.containsKey("gbp"))
				factor = (String) currencyRates.get("gbp");
			siUnit = "eur";
			canonicalSymbol = "gbp";

		} else
 if (equalsAny(var,"yen", "jpy", "Yen", "YEN", "JPY")) {	

			factor = "1";
			if (currencyRates.containsKey("jpy"))
				factor = (String) currencyRates.get("jpy");
			siUnit = "eur";
			canonicalSymbol = "jpy";

        } else if (equalsEither(var,"chf", "CHF")) {

			factor = "1";
			if (currencyRates.containsKey("chf"))
				factor = (String) currencyRates.get("chf");
			siUnit = "eur";
			canonicalSymbol = "chf";

		} else if (equalsAny(var,"au", "aud", "AU", "AUD")) {

			factor = "1";
			if (currencyRates.containsKey("aud"))
				factor = (String) currencyRates.get("aud");
			siUnit = "eur";
			canonicalSymbol = "aud";

		} else if (equalsAny(var,"yuan", "cny", "Yuan", "YUAN", "CNY")) {

			factor = "1";
			if (currencyRates.containsKey("cny"))
				factor = (String) currencyRates.get("cny");
			siUnit = "eur";
			canonicalSymbol = "cny";

		} else if (equalsEither(var,"can", "CAN")) {

			// This branch looks up the rate under the key "can".
			factor = "1";
			if (currencyRates.containsKey("can"))
				factor = (String) currencyRates.get("can");
			siUnit = "eur";
			canonicalSymbol = "can";

		} else if (equalsEither(var,"nzd", "NZD")) {

			factor = "1";
			if (currencyRates.containsKey("nzd"))
				factor = (String) currencyRates.get("nzd");
			siUnit = "eur";
			canonicalSymbol = "nzd";
			
		} else if (equalsAny(var,"usd", "USD", "dollar", "Dollar", "DOLLAR", "$")) {

			factor = "1";
			if (currencyRates.containsKey("usd"))
				factor = (String) currencyRates.get("usd");
			siUnit = "eur";
			canonicalSymbol = "usd";		

		} else if (equalsAny(var,"bar", "Bar", "BAR")) {

			factor = "1";
			// Pressure base is Bar: Pa is 1e-5 because 1 bar = 100000 Pa, kPa is 0.01 and MPa is
			// 10.
			siUnit = "Bar";
			canonicalSymbol = "bar";

		} else if (equalsAny(var,"Pa", "pa", "pascal", "Pascal")) {

			factor = "0.00001";
			siUnit = "Bar";
			canonicalSymbol = "Pa";

		} else if (sameAs(var, "MPa")) {

			factor = "10";
			siUnit = "Bar";
			canonicalSymbol = "MPa";

		} else if (equalsEither(var,"kPa", "KPa")) {

			factor = "0.01";
			siUnit = "Bar";
			canonicalSymbol = "kPa";

		} else if (sameAs(var, "psi")) {

			// psi converts to 0.068948 bar.
			factor = "0.068948";
			siUnit = "Bar";
			canonicalSymbol = "psi";

		}

	} // constructor
	
	/**
	 * Builds a full throwaway UnitValue, including any currency lookup, only to see whether a
	 * branch matched.
	 */
	public static boolean isUnknown(String var) {

      UnitValue unitValue = new UnitValue(var);
		// compareTo returning 0 means siUnit is still the "?" default, i.e. no branch ran.
		if (unitValue.siUnit.compareTo("?") == 0)
		return true;
		return false;
	}

	@Override
	public MathExpr simplify() {

	// siUnit is recomputed by the constructor from input and not copied, while factor and
	// canonicalSymbol are copied over, so a factor set after construction survives in the copy.
	UnitValue result = new  UnitValue(input);
	result.negative = negative;
	result.factor = factor;
	result.canonicalSymbol = canonicalSymbol;
	result.input = input;
	result.depth = depth;
		return result;
	}	
	
	
	
	@Override
	public String toLatex(RenderContext context) {

		// Both branches return the same string, so showUnits has no effect on LaTeX output; only a
		// leading "-" is added when negative.
		if (context.showUnits)
			return (negative ? "-" : "") + "%COL_UNITTEXT%{" + input + "}";
		return (negative ? "-" : "") + "%COL_UNITTEXT%{" + input + "}";

	}

	@Override
	public String toHtml(RenderContext context) {

		// showUnits only switches the CSS class between "ident" and "unittype"; the text is the
		// escaped raw input in both cases, e.g. negative km gives "-<span
		// class="ident">km</span>".
		if (context.showUnits)
			return (negative ? "-" : "") + "<span class=\"ident\">" + unitHtmlText(input) + "</span>";
		return (negative ? "-" : "") + "<span class=\"unittype\">" + unitHtmlText(input) + "</span>";

	}

	/**
	 * Escapes the five HTML-special characters so unit text shows literally, e.g. "a<b" becomes
	 * "a&lt;b". A null input returns null.
	 */
	private static String unitHtmlText(String text) {

		if (text == null)
			return null;
		// Sized to the input length; each escaped character lengthens the output, and the builder
		// grows as needed.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	
	/**
	 * The plain text shows the raw input, not canonicalSymbol.
	 */
	@Override
	public String toText(RenderContext context) { return input; }

}
