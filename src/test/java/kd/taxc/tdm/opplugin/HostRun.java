package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.host.Host;

/**
 * Runs a plug-in through Host on an inline run file whose JSON is written with single quotes.
 */
final class HostRun {
    /** Tax org 10 (T10) is audited and usable, 20 (T20) is not. */
    static final String TAX_MAIN = "'tctb_tax_main': [{'id': 1, 'taxorg': {'id': 10, 'number': 'T10'}, 'status': 'C', 'enable': '1'},"
            + " {'id': 2, 'taxorg': {'id': 20, 'number': 'T20'}, 'status': 'A', 'enable': '1'}]";
    /** User 1 may use orgs 10 and 20; of the two, only 10 is a usable taxpayer org. */
    static final String USER_ORGS = "'bos_user': [{'id': 1, 'permorgs': [{'org': 10}, {'org': 20}]}],"
            + " 'bastax_taxorg': [{'id': 10, 'org': 10, 'istaxpayer': true, 'status': '1'}, {'id': 20, 'org': 20, 'istaxpayer': true, 'status': '0'}]";

    /** mode is an operation key, or an import option object. */
    static String run(String plugin, String entity, String mode, String store, String data) throws Exception {
        String head = mode.startsWith("{") ? "'option': " + mode : "'operation': '" + mode + "'";
        return Host.run(("{'user': 1, 'plugin': 'kd.taxc.tdm.opplugin." + plugin + "', 'entity': '" + entity + "', " + head
                + ", 'store': {" + store + "}, 'data': [" + data + "]}").replace('\'', '"'));
    }

    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> "missing: " + part + "\n" + out);
        }
    }

    static void lacks(String out, String... parts) {
        for (String part : parts) {
            assertFalse(out.contains(part), () -> "present: " + part + "\n" + out);
        }
    }
}
