/*
 * Wires the account, ACL, SID, type, role-mapping, token and shared-secret beans to in-memory
 * stores through their setters, then runs one scenario against them from main. The constructor
 * first places an authenticated administrator in the security context and builds the two ACL
 * strategies and the ACL cache. Several objects are deliberately shared: the cache and both
 * strategies go to the ACL loader, the cache also goes to the ACL service, and one SID map feeds
 * both the SID reader and the SID service. The initialize() calls on the account service, role
 * mappings and shared secret come only after all setters of that bean.
 */
package host;

import com.g1.dcg.server.security.UserAccount;
import com.g1.dcg.server.security.web.token.TokenMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AceOverride;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.AclModelConverter;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadataReader;
import com.pb.spectrum.platform.server.common.security.config.account.EntityManagerUserAccountLoader;
import com.pb.spectrum.platform.server.common.security.config.account.EntityMutableUserAccountService;
import com.pb.spectrum.platform.server.common.security.config.acl.EntityManagerAclLoader;
import com.pb.spectrum.platform.server.common.security.config.acl.EntityMutableAclService;
import com.pb.spectrum.platform.server.common.security.config.role.MutableEntityRoleMappings;
import com.pb.spectrum.platform.server.common.security.config.sid.EntityManagerSidMetadataLoader;
import com.pb.spectrum.platform.server.common.security.config.sid.EntityMutableSidMetadataService;
import com.pb.spectrum.platform.server.common.security.config.token.EntityMutableSharedSecret;
import com.pb.spectrum.platform.server.common.security.config.token.TokenConfigurationManagerImpl;
import com.pb.spectrum.platform.server.common.security.config.type.TypeMetadataService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.security.acls.domain.AclAuthorizationStrategyImpl;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.domain.ConsoleAuditLogger;
import org.springframework.security.acls.domain.DefaultPermissionGrantingStrategy;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.domain.SpringCacheBasedAclCache;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Plays the host: builds each bean of the library, hands it the in-memory stand-ins and caches through its setters,
 * calls initialize() and runs as an administrator. {@link #main} then runs a short scenario through the jobs.
 */
public class ExampleHost {

    /**
     * The stores are public so main can read persisted state directly, bypassing the services and
     * their caches, and compare it with what the services return.
     */
    public final InMemoryUserAccountPersistenceManager accounts = new InMemoryUserAccountPersistenceManager();
    public final InMemoryAclMetadataPersistenceManager acls = new InMemoryAclMetadataPersistenceManager();
    public final InMemorySidMetadataPersistenceManager sids = new InMemorySidMetadataPersistenceManager();
    public final InMemoryTypeMetadataPersistenceManager types = new InMemoryTypeMetadataPersistenceManager();
    public final InMemoryRoleMappingPersistenceManager roles = new InMemoryRoleMappingPersistenceManager();
    public final InMemoryTokenPersistenceManager tokens = new InMemoryTokenPersistenceManager();
    public final InMemorySharedSecretEntryPersistenceManager secrets = new InMemorySharedSecretEntryPersistenceManager();
    public final RecordingAuditLogger auditLogger = new RecordingAuditLogger();

    /**
     * Assigned in the constructor rather than inline because it needs the granting and
     * authorization strategies built there.
     */
    public final SpringCacheBasedAclCache aclCache;
    public final TypeMetadataService typeMetadataService = new TypeMetadataService();
    public final EntityManagerAclLoader aclLoader = new EntityManagerAclLoader();
    public final EntityMutableAclService aclService = new EntityMutableAclService();
    public final EntityManagerSidMetadataLoader sidMetadataLoader = new EntityManagerSidMetadataLoader();
    public final EntityMutableSidMetadataService sidMetadataService = new EntityMutableSidMetadataService();
    public final EntityManagerUserAccountLoader accountLoader = new EntityManagerUserAccountLoader();
    public final EntityMutableUserAccountService accountService = new EntityMutableUserAccountService();
    public final MutableEntityRoleMappings roleMappings = new MutableEntityRoleMappings();
    public final TokenConfigurationManagerImpl tokenManager = new TokenConfigurationManagerImpl();
    public final EntityMutableSharedSecret sharedSecret = new EntityMutableSharedSecret();

    public ExampleHost() throws Exception {
        // The authentication is set before any bean is touched, so every call that follows runs as
        // "admin" holding ROLE_ADMIN, the same authority the authorization strategy below is built
        // with. With the default holder strategy the context is thread-local, so only this thread
        // carries it.
        SecurityContextHolder.getContext().setAuthentication(UsernamePasswordAuthenticationToken.authenticated("admin",
                null, AuthorityUtils.createAuthorityList("ROLE_ADMIN")));
        AclAuthorizationStrategyImpl authorizationStrategy = new AclAuthorizationStrategyImpl(
                new SimpleGrantedAuthority("ROLE_ADMIN"));
        DefaultPermissionGrantingStrategy grantingStrategy = new DefaultPermissionGrantingStrategy(
                new ConsoleAuditLogger());
        // The cache and the ACL loader receive the same granting and authorization strategy
        // instances, so ACLs taken from the cache and ACLs freshly loaded are handled by the same
        // rules.
        aclCache = new SpringCacheBasedAclCache(new ConcurrentMapCache("acl"), grantingStrategy, authorizationStrategy);

        typeMetadataService.setTypeMetadataPersistenceManager(types);

        aclLoader.setAclCache(aclCache);
        aclLoader.setAclModelConverter(new AclModelConverter());
        aclLoader.setPermissionGrantingStrategy(grantingStrategy);
        aclLoader.setAclAuthorizationStrategy(authorizationStrategy);
        aclLoader.setAclMetadataPersistenceManager(acls);
        aclService.setAclLoader(aclLoader);
        aclService.setAclCache(aclCache);
        aclService.setAclMetadataPersistenceManager(acls);
        aclService.setRelationshipManager(new InMemoryRelationshipManager(acls));

        // This single map is handed to both the reader and the SID metadata service, so an entry
        // either of them puts or removes is seen by the other.
        Map<SidIdentityMetadata, SidMetadata> sidCache = new HashMap<>();
        sidMetadataLoader.setSidMetadataPersistenceManager(sids);
        SidMetadataReader reader = new SidMetadataReader();
        reader.setSidCache(sidCache);
        reader.setSidMetadataLoader(sidMetadataLoader);
        sidMetadataService.setReader(reader);
        sidMetadataService.setSidCache(sidCache);
        sidMetadataService.setSidMetadataPersistenceManager(sids);

        accountLoader.setUserAccountPersistenceManager(accounts);
        accountLoader.setAclService(aclService);
        accountLoader.setSidMetadataService(sidMetadataService);
        // Unlike the SID map, each of these caches is a fresh map owned by one bean only.
        accountService.setUserAccountCache(new HashMap<>());
        accountService.setUserAccountPersistenceManager(accounts);
        accountService.setAclService(aclService);
        accountService.setSidMetadataService(sidMetadataService);
        accountService.setTypeMetadataService(typeMetadataService);
        // Runs after all five setters above, so the service sees its store, ACL, SID and type
        // services when it initializes.
        accountService.initialize();

        roleMappings.setRoleMappingCache(new HashMap<>());
        roleMappings.setRoleMappingPersistenceManager(roles);
        roleMappings.initialize();

        tokenManager.setTokenPersistenceManager(tokens);
        tokenManager.setTokenCache(new HashMap<>());
        tokenManager.setAuditLogger(auditLogger);
        tokenManager.setEnableSuccessfulLoginAudit(true);

        sharedSecret.setSharedSecretCache(new HashMap<>());
        sharedSecret.setSharedSecretEntryPersistenceManager(secrets);
        sharedSecret.initialize();
    }

    /**
     * Builds an enabled account with the single role "user". Set.of makes the roles set
     * unmodifiable, and the account keeps that set as given.
     */
    public static UserAccount account(String name, String password) {
        UserAccount account = new UserAccount();
        account.setName(name);
        account.setPassword(password);
        account.setEnabled(true);
        account.setRoles(Set.of("user"));
        return account;
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();

        host.accountLoader.createAccount(account("alice", "secret1"));
        host.accountLoader.createAccount(account("bob", "secret2"));
        // The ids passed here are the account names used at creation.
        List<UserAccount> read = host.accountLoader.readAccountsById(Arrays.asList("alice", "bob"));
        read.forEach(a -> System.out.println("account created: " + a.getName() + " enabled=" + a.isEnabled()));
        // The update carries an empty password and a new email address. The next line reads the
        // stored account back to show whether "secret1" survived the update.
        UserAccount update = account("alice", "");
        update.setEmailAddress("alice@example.com");
        host.accountService.updateAccount(update);
        UserAccount alice = host.accounts.findByName("alice");
        System.out.println("account updated: " + alice.getName() + " email=" + alice.getEmailAddress()
                + " password kept=" + "secret1".equals(alice.getPassword()));
        host.accountService.removeAccount("bob");
        // After removal this looks up bob in three places: the account store, the principal SID
        // ("bob", true), and the ACL whose object identity is type "Platform.User" with id "bob".
        System.out.println("account removed: bob account=" + host.accounts.findByName("bob") + " sid="
                + host.sids.findById(new SidIdentityMetadata("bob", true)) + " acl="
                + host.aclService.readAclById(new ObjectIdentityImpl("Platform.User", "bob")));

        ObjectIdentity folder = new ObjectIdentityImpl("Folder", "reports");
        ObjectIdentity report = new ObjectIdentityImpl("Report", "q1");
        // The folder ACL has no parent. The report ACL names the folder as its parent and passes
        // "alice" as an extra argument, and its owner and parent are printed below.
        host.aclService.createAcl(folder, null, true);
        host.aclService.createAcl(report, folder, false, "alice");
        // Gives the principal SID alice the WRITE mask on the object of type "Report" with id
        // "q1". The same type and id make up the report identity created above.
        host.aclService.setOverrides(new SidIdentityMetadata("alice", true),
                List.of(new AceOverride("Report", "q1", BasePermission.WRITE.getMask())));
        // Reads the ACL back through the service, which holds the shared cache, and then asks it
        // whether alice's principal SID is granted WRITE with administrative mode off.
        Acl acl = host.aclService.readAclById(report);
        System.out.println("acl read: " + acl.getObjectIdentity() + " owner=" + acl.getOwner() + " parent="
                + acl.getParentAcl().getObjectIdentity() + " alice may write="
                + acl.isGranted(List.of(BasePermission.WRITE), List.of(new PrincipalSid("alice")), false));

        host.roleMappings.addMapping("analysts", "reporting");
        System.out.println("role mapping: analysts -> " + host.roleMappings.getRoleName("analysts") + "; all: "
                + host.roleMappings.getMappingsString());

        host.tokenManager.addToken(new TokenMetadata("token-1", "alice"));
        host.tokenManager.addToken(new TokenMetadata("token-2", "carol"));
        // Only alice's token should be affected, with "Logged out" as the reason. The printout
        // lists the tokens that remain and how many lines the recording audit logger captured.
        host.tokenManager.invalidateTokensForUser("alice", "Logged out");
        System.out.println("tokens left: " + host.tokenManager.listTokens().stream().map(TokenMetadata::getToken)
                .toList() + "; audit lines: " + host.auditLogger.getLines().size());

        // The single secret entry lives under the fixed id "1". It is read before and after
        // refresh() and printed in hex so the two byte arrays can be compared.
        byte[] created = host.secrets.findById("1").getSecret();
        host.sharedSecret.refresh();
        byte[] refreshed = host.secrets.findById("1").getSecret();
        System.out.println("shared secret created: " + HexFormat.of().formatHex(created) + " refreshed: "
                + HexFormat.of().formatHex(refreshed));

        System.out.println("type permissions: " + host.typeMetadataService.getTypePermissions());
    }
}
