package com.pb.spectrum.platform.server.common.security.acl;

import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Sid;

/**
 * Reads the name and kind of a {@link Sid}.
 */
public final class AclSecurityUtil {

    private AclSecurityUtil() {
    }

    /**
     * @return the principal name of a {@link PrincipalSid}, otherwise the authority of a {@link GrantedAuthoritySid}
     */
    public static String getSidName(Sid sid) {
        // A Sid of any other class throws ClassCastException; a null Sid fails the same way.
        return isPrincipal(sid) ? ((PrincipalSid) sid).getPrincipal() : ((GrantedAuthoritySid) sid).getGrantedAuthority();
    }

    public static boolean isPrincipal(Sid sid) {
        // False for null, because instanceof is false for null.
        return sid instanceof PrincipalSid;
    }
}
