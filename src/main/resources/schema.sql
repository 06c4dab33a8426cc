CREATE TABLE IF NOT EXISTS employee (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    name VARCHAR(255) NOT NULL,
    email VARCHAR(255),
    emp_code VARCHAR(64),
    user_team_id BIGINT,
    reporting_manager_id BIGINT,
    ext_leave_sync_enabled BOOLEAN,
    role VARCHAR(64),
    active BOOLEAN,
    locked BOOLEAN,
    exit_date TIMESTAMP
);

CREATE TABLE IF NOT EXISTS attendance (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    employee_id BIGINT,
    user_team_id BIGINT,
    attendance_date TIMESTAMP
);

CREATE TABLE IF NOT EXISTS employee_leave_transaction (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    leave_transaction_id BIGINT,
    employee_code VARCHAR(64),
    employee_id BIGINT,
    user_team_id BIGINT,
    leave_type VARCHAR(255),
    status VARCHAR(255),
    from_date TIMESTAMP,
    to_date TIMESTAMP,
    no_of_days DOUBLE,
    sync BOOLEAN
);

CREATE TABLE IF NOT EXISTS project (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    name VARCHAR(255),
    status VARCHAR(64),
    owner BIGINT,
    user_team_id BIGINT
);

CREATE TABLE IF NOT EXISTS task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    project_id BIGINT,
    name VARCHAR(255),
    status VARCHAR(64),
    user_team_id BIGINT
);

CREATE TABLE IF NOT EXISTS task_activity (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    task_id BIGINT,
    employee_id BIGINT,
    user_team_id BIGINT,
    name VARCHAR(255),
    actual_start_time TIMESTAMP,
    minutes INT,
    billable_type VARCHAR(64),
    leave_transaction_ext_id BIGINT
);

CREATE TABLE IF NOT EXISTS purchase_order (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    ext_id VARCHAR(64),
    name VARCHAR(255),
    description VARCHAR(4000),
    proposal_number VARCHAR(255),
    account_name VARCHAR(255),
    owner_name VARCHAR(255),
    currency_code VARCHAR(16),
    user_team_id BIGINT
);

CREATE TABLE IF NOT EXISTS accounts (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    ext_id VARCHAR(64),
    name VARCHAR(255),
    description VARCHAR(4000),
    industry VARCHAR(255),
    parent_ext_id VARCHAR(64),
    owner_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS schedule (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    name VARCHAR(255),
    schedule_type VARCHAR(64),
    subject VARCHAR(255),
    to_list VARCHAR(4000),
    cc_list VARCHAR(4000),
    user_team_id BIGINT,
    recurring_info VARCHAR(4000),
    item_id BIGINT,
    last_run TIMESTAMP,
    next_run TIMESTAMP,
    frequency_in_mins INT,
    expiry_date TIMESTAMP
);

CREATE TABLE IF NOT EXISTS host_health_status (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created_by BIGINT,
    modified_by BIGINT,
    created_date TIMESTAMP,
    last_modified_date TIMESTAMP,
    deleted BOOLEAN DEFAULT FALSE,
    host_name VARCHAR(255),
    url VARCHAR(1024),
    status VARCHAR(64),
    disabled BOOLEAN,
    last_seen_time TIMESTAMP
);
