/*
 * Evaluates a named function on an argument array: rnd gives a random double between two numbers,
 * UTC gives the current time moved by an amount of one unit as epoch milliseconds, and int and
 * long convert their first argument. Unknown names are logged and passed to Util.exit with status
 * 1, and rnd or UTC with fewer than two arguments end the process with status 1.
 */
package com.bh.at.apiutils;

import com.bh.constutil.Util;

import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Func {
    private static final Logger LOG = LoggerFactory.getLogger(Func.class);


    static Object evalFunc(String fName, Object[] params) {
        Object o = null;

        switch (fName) {
            case "rnd":
                o = rnd(params);
                break;
            case "UTC":
                o = utc(params);
                break;
            case "int":
                // Only the first element is used; an empty array throws
                // ArrayIndexOutOfBoundsException.
                o = convertToInt(params[0]);
                break;
            case "long":
                o = convertToLong(params[0]);
                break;

            default:
                String errStr = String.format("Unsupported function name %s",
                        fName);
                LOG.error(errStr);
                Util.exit(1, new Exception(errStr));
        }
        return o;
    }

    private static double rnd(final Object[] args) {
        if (args.length < CONST.TWO_ARGS) {
            LOG.error("Minimum TWO arguments required, number of arguments " +
                    "received " + args.length);
            System.exit(1);
        }
        double min = ((Number) args[0]).doubleValue(); // min
        double max = ((Number) args[1]).doubleValue(); // max
        // Uniform in [min, max): with min 10, max 20 and a random value of 0.25 the result is
        // 12.5.
        return min + Math.random()*(max - min);
    }

    private static long utc(final Object[] args) {
        if (args.length < CONST.TWO_ARGS) {
            LOG.error("Minimum TWO arguments required, number of arguments " +
                    "received " + args.length);
            System.exit(1);
        }
        ZonedDateTime zdt = ZonedDateTime.now();
        return getUTCTIME(args, zdt);

    }

    private static long getUTCTIME(final Object[] args,
                                   final ZonedDateTime zdt) {
        // args[0] names the unit and args[1] the amount; for ["days", 2] the result is the current
        // time plus two days, in milliseconds since the epoch.
        long arg1 = convertToLong(args[1]);
        ZonedDateTime lzdt = zdt;
        switch (args[0].toString()) {
            case "years":
                lzdt = zdt.plusYears(arg1);
                break;
            case "months":
                lzdt = zdt.plusMonths(arg1);
                break;
            case "days":
                lzdt = zdt.plusDays(arg1);
                break;
            case "hours":
                lzdt = zdt.plusHours(arg1);
                break;
            case "min":
                lzdt = zdt.plusMinutes(arg1);
                break;
            case "seconds":
                lzdt = zdt.plusSeconds(arg1);
                break;
            case "nanos":
                lzdt = zdt.plusNanos(arg1);
                break;
            // An unknown unit is only logged, and the current time is returned unchanged.
            default:
                LOG.error("Add valid identifier");
        }
        return lzdt.toInstant().toEpochMilli();
    }

    private static int convertToInt(final Object arg) {
        if (!(arg instanceof Number)) {
            LOG.error("Number is expected for conversion");
        }
        // The assert fires only with assertions enabled; otherwise a non-number makes the cast
        // throw ClassCastException, and null throws NullPointerException.
        assert (arg instanceof Number);
        return ((Number) arg).intValue();
    }

    private static long convertToLong(final Object arg) {
        if (!(arg instanceof Number)) {
            LOG.error("Number is expected for conversion");
        }
        assert (arg instanceof Number);
        return ((Number) arg).longValue();
    }
}
