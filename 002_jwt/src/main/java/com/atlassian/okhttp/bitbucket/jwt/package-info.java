/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.atlassian.okhttp.bitbucket.jwt;

import javax.annotation.ParametersAreNonnullByDefault;
