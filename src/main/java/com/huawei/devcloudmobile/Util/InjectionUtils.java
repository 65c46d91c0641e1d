package com.huawei.devcloudmobile.Util;

import com.huawei.devcloudmobile.login.base.UseCaseHandler;
import com.huawei.devcloudmobile.login.data.source.LoginRepository;
import com.huawei.devcloudmobile.login.userlogin.domain.LoginUseCase;

/**
 * Supplies the login screens' presenters with their use case handler and use cases.
 */
public class InjectionUtils {

    public static UseCaseHandler getUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }

    public static LoginUseCase provideLoginUseCase() {
        return new LoginUseCase(LoginRepository.getInstance());
    }
}
