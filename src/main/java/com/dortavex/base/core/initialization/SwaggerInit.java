/*
 * Builds the OpenAPI 3 docket from CoreProperties by combining an app info block, an endpoint
 * filter and a global header parameter. The docket method is the entry point and calls the two
 * private helpers.
 */
package com.dortavex.base.core.initialization;

import com.dortavex.base.core.properties.CoreProperties;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.builders.RequestParameterBuilder;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.service.ParameterType;
import springfox.documentation.service.RequestParameter;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

public class SwaggerInit {

    public static Docket docket(CoreProperties coreProperties) {
        // Documentation is switched on or off by swaggerEnable; only handlers whose class carries
        // @Api are listed, on any path, and both http and https are advertised.
        return new Docket(DocumentationType.OAS_30)
                .pathMapping("/")
                .enable(coreProperties.getSwaggerEnable())
                .apiInfo(apiInfo(coreProperties))

                .select()
                .apis(RequestHandlerSelectors.withClassAnnotation(Api.class))
                .paths(PathSelectors.any())
                .build()

                .globalRequestParameters(getGlobalRequestParameters())
                .protocols(new HashSet<>(Arrays.asList("http", "https")));
    }

    /**
     * 公共请求参数
     * @return RequestParameter List
     */
    private static List<RequestParameter> getGlobalRequestParameters() {
        List<RequestParameter> parameters = new ArrayList<>();

        // Every documented operation gets an optional token header, so calls from the docs UI can
        // send an auth token without each endpoint declaring it.
        parameters.add(
                new RequestParameterBuilder().in(ParameterType.HEADER)
                        .name("token")
                        .required(false)
                        .description("authToken")
                        .build());

        return parameters;
    }

    /**
     * 配置基本资料
     *
     * @return ApiInfo
     */
    private static ApiInfo apiInfo(CoreProperties coreProperties) {
        // Title, description and version come from CoreProperties, so with defaults the version
        // shows 1.0.0 and the description is blank; contact and terms are fixed.
        return new ApiInfoBuilder()
                .title(coreProperties.getAppName())
                .description(coreProperties.getDescription())
                .termsOfServiceUrl("https://code.example/project/terms")
                .contact(new Contact("Author", "https://blog.example/author", "author@mail.example"))
                .version(coreProperties.getAppVersion())
                .build();
    }
}
