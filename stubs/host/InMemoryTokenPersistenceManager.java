/*
 * Stand-in for the host's token repository: keeps tokens in memory, keyed on the token.
 */
package host;

import com.g1.dcg.server.security.web.token.TokenMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.token.TokenPersistenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class InMemoryTokenPersistenceManager implements TokenPersistenceManager {

    private final Map<String, TokenMetadata> tokens = new LinkedHashMap<>();

    @Override
    public TokenMetadata find(String token) {
        return tokens.get(token);
    }

    @Override
    public List<TokenMetadata> listTokens() {
        return new ArrayList<>(tokens.values());
    }

    @Override
    public List<TokenMetadata> listTokens(String user) {
        return tokens.values().stream().filter(t -> t.getUsername().equals(user)).collect(Collectors.toList());
    }

    @Override
    public void persist(TokenMetadata token) {
        tokens.put(token.getToken(), token);
    }

    @Override
    public void remove(String token) {
        tokens.remove(token);
    }
}
