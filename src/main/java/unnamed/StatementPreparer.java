/*
 * Prepares statements on a single SqlConnection by looking at the first three characters of the
 * trimmed SQL, upper-cased with Locale.ROOT. A prefix of PRA, SEL or WIT yields a
 * ParameterizedStatement with empty value arrays; anything else, including SQL shorter than three
 * characters, yields a PlainStatement. Both kinds receive the original untrimmed text. close
 * closes the connection and rethrows any failure unchecked.
 */
package unnamed;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class StatementPreparer implements QueryCursor {
    public final SqlConnection connection;

    public StatementPreparer(SqlConnection sqlConnection) {
        sqlConnection.getClass();
        this.connection = sqlConnection;
    }

    @Override
    public final DatabaseStatement prepare(String str) {
        // A null str throws NullPointerException here, before anything is prepared.
        str.getClass();
        SqlConnection sqlConnection = this.connection;
        sqlConnection.getClass();
        String trimmed = StringsKt.trim(str).toString();
        if (trimmed.length() >= 3) {
            String prefix = trimmed.substring(0, 3).toUpperCase(Locale.ROOT);
            prefix.getClass();
            // Hash codes are compared first and equals confirms a match, so another prefix with
            // the same hash is not mistaken for one. For example, "  select 1" trims to "select
            // 1", gives prefix "SEL", hashes to 81978 and matches.
            int hashCode = prefix.hashCode();
            boolean parameterized;
            if (hashCode == 79487) {
                parameterized = prefix.equals("PRA");
            } else if (hashCode != 81978) {
                parameterized = hashCode == 85954 && prefix.equals("WIT");
            } else {
                parameterized = prefix.equals("SEL");
            }
            // Statements starting with PRA, SEL or WIT get the parameterized form with empty value arrays
            if (parameterized) {
                ParameterizedStatement statement = new ParameterizedStatement(sqlConnection, str);
                statement.intValues = new int[0];
                statement.longValues = new long[0];
                statement.doubleValues = new double[0];
                statement.stringValues = new String[0];
                statement.byteArrayValues = new byte[0][];
                return statement;
            }
        }
        return new PlainStatement(sqlConnection, str);
    }

    @Override
    public final void close() {
        try {
            this.connection.close();
        } catch (Throwable th) {
            // sneakyThrow never returns normally. It rethrows the original Throwable, checked or
            // not, without wrapping it, and the throw keyword only lets the method end here.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
