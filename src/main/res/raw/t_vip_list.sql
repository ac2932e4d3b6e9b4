CREATE TABLE t_vip_list (phone_number TEXT, display_name TEXT, update_time TEXT);
