/*
 * Carries one long under the struct name KQQ.CliAbility and moves it through the Jce streams at
 * tag 0; reading treats that tag as required.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class CliAbility extends JceStructBase {
    public long value = 0L;

    @Override
    public final String getClassName() {
        return "KQQ.CliAbility";
    }

    @Override
    public final boolean equals(final Object o) {
        return StructUtil.valuesEqual(this.value, ((CliAbility) o).value);
    }

    @Override
    public final void writeTo(final JceOutputStream oos) throws IOException {
        oos.write(this.value, 0);
    }

    @Override
    public final void readFrom(final JceInputStream in) throws EOFException {
        // The current value is passed in, and the decoded long replaces it.
        this.value = in.read(this.value, 0, true);
    }
}
