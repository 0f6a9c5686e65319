/*
 * Stand-in for the host's user account repository: keeps accounts in memory, keyed on name.
 */
package host;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.platform.common.security.persistence.api.user.UserAccountPersistenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryUserAccountPersistenceManager implements UserAccountPersistenceManager {

    private final Map<String, UserAccount> accounts = new LinkedHashMap<>();

    @Override
    public UserAccount findByName(String name) {
        return accounts.get(name);
    }

    @Override
    public List<UserAccount> listAll() {
        return new ArrayList<>(accounts.values());
    }

    @Override
    public void persist(UserAccount account) {
        accounts.put(account.getName(), account);
    }

    @Override
    public void remove(String name) {
        accounts.remove(name);
    }
}
