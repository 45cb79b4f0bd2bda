// 开放平台-统一认证 thrift 接口
namespace java com.ralvalor.cssp.open.as.api.thrift.service

service AsService {
    // 应用验签：0 成功；100000 参数为空；100001 应用未配置密钥；100002 签名错误
    i32 verify(1:string appId, 2:string serverId, 3:string seqId, 4:string signData, 5:string signature)
}
