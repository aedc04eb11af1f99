/*
 * Example controller under /user used by the tests. It has two Permission endpoints that
 * registration records, a /me endpoint that returns the caller's user id, and a /fail endpoint
 * that throws a BusinessException.
 */
package com.dortavex.example;

import com.dortavex.base.BaseController;
import com.dortavex.base.common.exception.BusinessException;
import com.dortavex.base.core.annotation.Permission;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "用户")
@RestController
@RequestMapping("/user")
public class UserController extends BaseController {

    @Permission
    @GetMapping("/{id}")
    public Object get(@PathVariable String id) {
        // The Object cast selects the renderSuccess overload that takes a payload rather than a
        // String.
        return renderSuccess((Object) id);
    }

    @Permission
    @PostMapping
    public Object save(@RequestBody String name) {
        return renderSuccess("保存成功", name);
    }

    @GetMapping("/me")
    public Object me() {
        return renderSuccess((Object) getUserId());
    }

    @GetMapping("/fail")
    public Object fail() {
        // The tests expect this to come back as a failed Result with code 7 and obj bad.
        throw new BusinessException(7, "bad");
    }
}
