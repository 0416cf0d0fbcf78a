package com.solmeren.starter.core.init;

/**
 * 配置文件自动生成cli
 *
 */
class GenerateConfigFileCli {
    
}
