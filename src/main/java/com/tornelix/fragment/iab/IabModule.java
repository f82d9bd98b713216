/*
 * Dagger module binding InAppHelper.Factory to ReleaseInAppHelper's factory.
 */
package com.tornelix.fragment.iab;

import dagger.Module;
import dagger.Provides;

@Module
public class IabModule {

  @Provides public InAppHelper.Factory provideInAppHelperFactory() {
    return new ReleaseInAppHelper.Factory();
  }
}
