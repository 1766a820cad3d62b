package oracle.cloud.cpi.security.config.impl;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import oracle.cloud.cpi.security.config.ClientConfig;
import oracle.cloud.cpi.security.config.ConfigSource;

/**
 * Asks the user for a config item at the console. An empty answer takes the default value.
 */
public class UserInputConfigSourceReader implements ConfigSource {

    @Override
    public String getConfig(ClientConfig config, String... args) {
        // The first arg, when given, fills the prompt's format placeholder; otherwise the default
        // value shows there.
        Object promptArg = args.length > 0 ? args[0] : config.getDefaultValue();
        String prompt = String.format(config.getInputPrompt(), promptArg);
        Console console = System.console();
        String value;
        // Hidden input needs a console. Without one, as with redirected stdin, the answer is read
        // as plain echoed text.
        if (config.isSecuredRead() && console != null) {
            char[] secret = console.readPassword("%s", prompt);
            value = secret == null ? null : new String(secret);
        } else {
            System.out.print(prompt);
            System.out.flush();
            value = readLine();
        }
        // A blank or all-whitespace answer, or end of input, takes the default.
        if (value == null || value.trim().isEmpty()) {
            value = config.getDefaultValue();
        }
        if (config.getValidator() != null) {
            config.getValidator().isValid(value);
        }
        return value;
    }

    /**
     * Reads one line from standard input, byte by byte, so that nothing past the line is taken
     * from the stream and the next item gets the next line.
     */
    private String readLine() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b = System.in.read();
            // End of input before any byte gives null, unlike an empty line, which gives an empty
            // string.
            if (b < 0) {
                return null;
            }
            while (b >= 0 && b != '\n') {
                line.write(b);
                b = System.in.read();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Bytes are decoded only once the line is complete, so multibyte characters stay whole.
        // Carriage returns are dropped so CRLF line ends give the same value.
        return line.toString(Charset.defaultCharset()).replace("\r", "");
    }
}
