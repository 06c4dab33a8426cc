/*
 * Employee lookups other services share.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.repository.EmployeeRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

@Service
public class EmployeeRepositoryService {

    @Autowired
    private EmployeeRepository employeeRepository;

    /**
     * Codes with no employee are simply missing from the Flux. A code repeated in the list still
     * yields that employee once, since the database matches it with IN.
     */
    public Flux<EmployeeModel> findAllEmployeesByCodes(List<String> empCodes) {
        return employeeRepository.findAllByEmpCodeIn(empCodes);
    }
}
